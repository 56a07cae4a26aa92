/*
 * Declares a final key type with no fields that overrides equals and hashCode.
 */
package app.collections;

public final class IdentityKeyE {

  @Override
  public final boolean equals(Object other) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }
}
