/*
 * A final class whose declared members override equals and hashCode.
 */
package app.collections;

public final class ResultKey {
    @Override
    public final boolean equals(java.lang.Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
