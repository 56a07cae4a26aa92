package app.collections;

/** Supports neither equality nor hashing; both always throw a NullPointerException. */
public final class StubValue {
  /**
   * Instances cannot serve as keys in hash-based collections or be found with equals.
   */
  @Override
  public final boolean equals(Object obj) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }
}
