/*
 * Final key type that overrides equals and hashCode and declares no state.
 */
package app.collections;

public final class KeyWrapperC {
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
