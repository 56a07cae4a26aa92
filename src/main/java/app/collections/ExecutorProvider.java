/*
 * Supplies one of two objects depending on a variant chosen at construction. It also hosts static
 * helpers that throw null-check and initialization exceptions. Each throwing helper passes its
 * exception through trimStackTrace with this class's name, so the reported trace starts after the
 * last frame of this class.
 */
package app.collections;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider implements e2.x_2 {
  /**
   * A value of 1 makes a() return a new b2.t0_2, and any other value makes it return a new
   * single-thread executor.
   */
  public final int variant;

  public ExecutorProvider(int variant) {
    this.variant = variant;
  }

  public static boolean areEqual(Object first, Object second) {
    // Two nulls are equal, and a null first with a non-null second are not equal; otherwise
    // first.equals(second) decides.
    return first == null ? second == null : first.equals(second);
  }

  public static void checkNotNull(Object value, String expression) {
    if (value == null) {
      IllegalStateException exception =
          new IllegalStateException(f.b_2.a(expression, " must not be null"));
      trimStackTrace(exception, ExecutorProvider.class.getName());
      throw exception;
    }
  }

  /** Drops all stack frames up to and including the last one of the given class. */
  public static <T extends Throwable> T trimStackTrace(T throwable, String className) {
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    int length = stackTrace.length;
    // Stays -1 if no frame matches, so the increment below gives 0 and the whole trace is kept.
    // For example, frames [X, ExecutorProvider, ExecutorProvider, Y] give last index 2, so only
    // [Y] remains.
    int lastIndex = -1;
    for (int index = 0; index < length; index++) {
      if (className.equals(stackTrace[index].getClassName())) {
        lastIndex = index;
      }
    }
    lastIndex++;
    // When the class owns the final frame, lastIndex equals length and the trace becomes empty.
    throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex, length));
    return throwable;
  }

  public static void throwNullPointer() {
    v3.a_2 exception = new v3.a_2();
    trimStackTrace(exception, ExecutorProvider.class.getName());
    throw exception;
  }

  public static void throwParameterIsNull(String parameterName) {
    // Frame 3 is the method that received the null parameter.
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    String className = caller.getClassName();
    String methodName = caller.getMethodName();
    IllegalArgumentException exception = new IllegalArgumentException("Parameter specified as non-null is null: method "
        + className + "." + methodName + ", parameter " + parameterName);
    trimStackTrace(exception, ExecutorProvider.class.getName());
    throw exception;
  }

  public static void throwUninitializedProperty(String propertyName) {
    String message = p.c_2.a("lateinit property ", propertyName, " has not been initialized");
    v3.h_2 exception = new v3.h_2(message);
    trimStackTrace(exception, ExecutorProvider.class.getName());
    throw exception;
  }

  @Override
  public Object a() {
    switch (variant) {
      case 1:
        return new b2.t0_2();
      default:
        {
          // Each call creates a separate executor using the thread factory b2.e2_2.a, so callers
          // never share an instance.
          ExecutorService service = Executors.newSingleThreadExecutor(b2.e2_2.a);
          Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
          return service;
        }
    }
  }
}
