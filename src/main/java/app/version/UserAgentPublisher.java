package app.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class UserAgentPublisher implements com.google.firebase.platforminfo.UserAgentPublisher {
  public final HeartBeatController heartBeatController;
  public final String baseUserAgent;

  public UserAgentPublisher(Set<LibraryVersionInfo> versionInfos, HeartBeatController heartBeatController) {
    this.baseUserAgent = formatLibraryVersions(versionInfos);
    this.heartBeatController = heartBeatController;
  }

  /**
   * Joins entries as name/version with single spaces, in the set's iteration order. For example,
   * {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
   */
  public static String formatLibraryVersions(Set<LibraryVersionInfo> versionInfos) {
    StringBuilder sb = new StringBuilder();
    Iterator<LibraryVersionInfo> components = versionInfos.iterator();

    while (components.hasNext()) {
      LibraryVersionInfo component = components.next();
      sb.append(component.getLibraryName()).append('/').append(component.getVersion());
      if (components.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String getUserAgent() {
    HeartBeatController controller = this.heartBeatController;
    Set<LibraryVersionInfo> heartBeats;
    // The controller's set is read while holding that set as the monitor.
    synchronized (controller.libraryVersions) {
      heartBeats = Collections.unmodifiableSet(controller.libraryVersions);
    }
    // With no heartbeat entries, the base string is returned unchanged, with no trailing space.
    if (heartBeats.isEmpty()) {
      return this.baseUserAgent;
    }
    Set<LibraryVersionInfo> latestHeartBeats;
    synchronized (controller.libraryVersions) {
      latestHeartBeats = Collections.unmodifiableSet(controller.libraryVersions);
      // Otherwise a base of "a/1" and an entry b/2 give "a/1 b/2"; the set is read under its lock.
      return this.baseUserAgent + ' ' + formatLibraryVersions(latestHeartBeats);
    }
  }
}
