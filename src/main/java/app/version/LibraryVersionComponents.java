package app.version;

import android.content.Context;

import d6.l;

public final class LibraryVersionComponents {
  /**
   * Name and version are fixed and null-checked now, so bad input fails while the component is
   * being defined.
   */
  public static d6.b_2<?> ofVersion(String libraryName, String version) {
    LibraryVersion libraryVersionInfo = new LibraryVersion(libraryName, version);
    d6.b_2.a_2 builder = d6.b_2.a(LibraryVersionInfo.class);
    builder.e = 1;
    builder.f = new d6.a_2(libraryVersionInfo);
    return builder.b();
  }

  /**
   * Context is passed to the builder because the factory reads a Context to compute the version
   * later.
   */
  public static d6.b_2<?> ofVersionProvider(String libraryName, VersionProvider<Context> provider) {
    d6.b_2.a_2 builder = d6.b_2.a(LibraryVersionInfo.class);
    builder.e = 1;
    builder.a(l.a(Context.class));
    builder.f = new LibraryVersionComponent(libraryName, provider);
    return builder.b();
  }

  public interface VersionProvider<T> {
    String getVersion(Context context);
  }
}
