/*
 * A minimal provider whose get returns a value of type T.
 */
package app.oblanex;

public interface Supplier<T> {

    T get();
}
