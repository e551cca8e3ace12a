/*
 * Subclasses supply both strings through the two getters; the class holds no state itself.
 */
package app.version;

/** A library's name and version. */
public abstract class LibraryVersionInfo {
  public abstract String getLibraryName();

  public abstract String getVersion();
}
