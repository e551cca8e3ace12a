/*
 * Holds an immutable pair of library name and version string, and rejects null for either one at
 * construction. Equality and hashing compare against any LibraryVersionInfo through its getters.
 * So two instances with the same name and version are interchangeable as set elements.
 */
package app.version;

import javax.annotation.Nonnull;

public final class LibraryVersion extends LibraryVersionInfo {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    // Name is checked first, so if both are null the message names libraryName.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    } else {
      this.libraryName = libraryName;
      if (version == null) {
        throw new NullPointerException("Null version");
      } else {
        this.version = version;
      }
    }
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return this.libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return this.version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof LibraryVersionInfo)) {
      return false;
    } else {
      LibraryVersionInfo other = (LibraryVersionInfo) o;
      String name = this.libraryName;
      String otherName = other.getLibraryName();
      // Compares the two strings only, so from this side another LibraryVersionInfo implementation
      // with equal values counts as equal.
      return name.equals(otherName) && this.version.equals(other.getVersion());
    }
  }

  @Override
  public int hashCode() {
    // Mixes the name hash and then the version hash with the 1000003 multiplier, so equal name and
    // version strings give equal codes, matching equals.
    return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("LibraryVersion{libraryName=");
    builder.append(this.libraryName);
    builder.append(", version=");
    builder.append(this.version);
    builder.append("}");
    return builder.toString();
  }
}
