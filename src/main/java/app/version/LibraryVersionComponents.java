/*
 * Builds components that contribute a LibraryVersionInfo to a set. The version comes either from a
 * fixed string or from a provider that computes it from a Context when the component is created.
 */
package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public final class LibraryVersionComponents {
  public static Component<?> ofVersion(String libraryName, String version) {
    // Built eagerly, so a null name or version throws here rather than when the component is
    // resolved.
    LibraryVersion libraryVersionInfo = new LibraryVersion(libraryName, version);
    Component.Builder<LibraryVersionInfo> builder = Component.intoSetBuilder(LibraryVersionInfo.class);
    // Every resolution returns the same prebuilt instance.
    builder.factory(container -> libraryVersionInfo);
    return builder.build();
  }

  public static Component<?> ofVersionProvider(String libraryName, VersionProvider<Context> provider) {
    Component.Builder<LibraryVersionInfo> builder = Component.intoSetBuilder(LibraryVersionInfo.class);
    // Declares Context so that the container can hand it to LibraryVersionComponent.create.
    builder.add(Dependency.required(Context.class));
    builder.factory(new LibraryVersionComponent(libraryName, provider));
    return builder.build();
  }

  public interface VersionProvider<T> {
    String getVersion(Context context);
  }
}
