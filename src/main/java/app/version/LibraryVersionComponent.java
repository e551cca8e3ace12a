package app.version;

import android.content.Context;

import d6.w_2;

public final class LibraryVersionComponent implements d6.e_2 {
  public final String libraryName;
  public final LibraryVersionComponents.VersionProvider versionProvider;

  public LibraryVersionComponent(String libraryName, LibraryVersionComponents.VersionProvider versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }

  /**
   * The version is computed only here, from the Context taken from the container; a null version
   * throws in LibraryVersion.
   */
  @Override
  public Object f(w_2 container) {
    Context context = container.a(Context.class);
    return new LibraryVersion(this.libraryName, this.versionProvider.getVersion(context));
  }
}
