/*
 * One shared HashSet, which does no locking of its own, so every access must synchronize on it.
 */
package app.version;

import java.util.HashSet;
import java.util.Set;

/** Library versions registered at run time; readers lock the set itself. */
public final class LibraryVersionRegistrar {
  public final Set<LibraryVersionInfo> libraryVersions = new HashSet<>();
}
