package app.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class UserAgentPublisher implements com.google.firebase.platforminfo.UserAgentPublisher {
  public final LibraryVersionRegistrar registrar;
  public final String baseUserAgent;

  public UserAgentPublisher(Set<LibraryVersionInfo> versionInfos, LibraryVersionRegistrar registrar) {
    this.baseUserAgent = formatLibraryVersions(versionInfos);
    this.registrar = registrar;
  }

  /**
   * Joins entries as name/version with single spaces, in the set's iteration order. For example,
   * {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
   */
  public static String formatLibraryVersions(Set<LibraryVersionInfo> versionInfos) {
    StringBuilder sb = new StringBuilder();
    Iterator<LibraryVersionInfo> iterator = versionInfos.iterator();

    while (iterator.hasNext()) {
      LibraryVersionInfo info = iterator.next();
      sb.append(info.getLibraryName()).append('/').append(info.getVersion());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String getUserAgent() {
    LibraryVersionRegistrar registrar = this.registrar;
    Set<LibraryVersionInfo> registeredVersions;
    // The registrar's set is read while holding that set as the monitor.
    synchronized (registrar.libraryVersions) {
      registeredVersions = Collections.unmodifiableSet(registrar.libraryVersions);
    }
    // With no registered versions, the base string is returned unchanged, with no trailing space.
    if (registeredVersions.isEmpty()) {
      return this.baseUserAgent;
    }
    Set<LibraryVersionInfo> latestVersions;
    synchronized (registrar.libraryVersions) {
      latestVersions = Collections.unmodifiableSet(registrar.libraryVersions);
      // Otherwise a base of "a/1" and an entry b/2 give "a/1 b/2"; the set is read under its lock.
      return this.baseUserAgent + ' ' + formatLibraryVersions(latestVersions);
    }
  }
}
