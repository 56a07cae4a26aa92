/*
 * A final class that overrides only equals and hashCode.
 */
package app.collections;

public final class EqualityStub {
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
