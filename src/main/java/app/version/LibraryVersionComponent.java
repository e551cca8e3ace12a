/*
 * When the component container asks for an instance, this factory gets the Android Context from
 * the container. It then builds a LibraryVersion from the stored name and the version the provider
 * computes from that Context.
 */
package app.version;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionComponent implements ComponentFactory {
  public final String libraryName;
  public final LibraryVersionComponents.VersionProvider versionProvider;

  public LibraryVersionComponent(String libraryName, LibraryVersionComponents.VersionProvider versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }

  @Override
  public Object create(ComponentContainer container) {
    // Context must be resolvable here; ofVersionProvider declares it as a required dependency for
    // this factory.
    Context context = container.get(Context.class);
    // A provider that returns null makes the LibraryVersion constructor throw
    // NullPointerException.
    return new LibraryVersion(this.libraryName, this.versionProvider.getVersion(context));
  }
}
