package app.oblanex;

/**
 * A supplier that delegates to another supplier set after construction.
 *
 * @param <T> the type of thing your supplier supplies.
 */
public final class DelegatingSupplier<T> implements Supplier<T> {

    public Supplier<T> delegate;

    @Override
    public final T get() {
        Supplier<T> delegate = this.delegate;
        // The field is read once, so the null check and the call use the same delegate. Calling
        // get before a delegate is assigned throws.
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
