package app.collections;

import java.util.logging.Logger;

public final class LoggerHolder {
  public static final int DEFAULT_COUNT;

  static {
    // Assigned in the static block, so the field is not a compile-time constant and is not inlined
    // into callers.
    DEFAULT_COUNT = 0;
    // Creates the logger for this class; the instance itself is not kept.
    Logger.getLogger(LoggerHolder.class.getName());
  }
}
