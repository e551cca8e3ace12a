package inject;

/** Supplies a value on each get(). */
public interface ValueProvider<T> {
    T get();
}
