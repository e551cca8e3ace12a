package crashreport;

/** The crash reporter's native component. */
public interface NativeComponent {
}
