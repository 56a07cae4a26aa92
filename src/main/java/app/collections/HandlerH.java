/*
 * Exposes one shared m2.e_2 instance whose a() rejects every call. Its static initializer builds
 * seven tag annotations through v.c_2, with b set to 1 through 7 in ascending order. The first six
 * each go into a one-entry map keyed by annotation type, which is then copied into an unmodifiable
 * map. The seventh goes to v1.k0_2.a with an empty map.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HandlerH implements m2.e_2 {
  /**
   * Assigned before the static block runs, because static initializers run in source order.
   */
  public static final HandlerH INSTANCE = new HandlerH();

  // Builds the tagged field annotations and their property maps; the results are not kept.
  static {
    v.c_2 builder1 = new v.c_2<>(1, (a.a_2) null);
    // b is set before e(), so each built annotation carries its own tag number.
    builder1.b = 1;
    Annotation annotation1 = builder1.e();
    Map properties1 = new HashMap<>();
    // Keying by annotationType() gives each map exactly one entry.
    properties1.put(annotation1.annotationType(), annotation1);
    Collections.unmodifiableMap(new HashMap<>(properties1));
    v.c_2 builder2 = new v.c_2<>(1, (a.a_2) null);
    builder2.b = 2;
    Annotation annotation2 = builder2.e();
    Map properties2 = new HashMap<>();
    properties2.put(annotation2.annotationType(), annotation2);
    Collections.unmodifiableMap(new HashMap<>(properties2));
    v.c_2 builder3 = new v.c_2<>(1, (a.a_2) null);
    builder3.b = 3;
    Annotation annotation3 = builder3.e();
    Map properties3 = new HashMap<>();
    properties3.put(annotation3.annotationType(), annotation3);
    Collections.unmodifiableMap(new HashMap<>(properties3));
    v.c_2 builder4 = new v.c_2<>(1, (a.a_2) null);
    builder4.b = 4;
    Annotation annotation4 = builder4.e();
    Map properties4 = new HashMap<>();
    properties4.put(annotation4.annotationType(), annotation4);
    Collections.unmodifiableMap(new HashMap<>(properties4));
    v.c_2 builder5 = new v.c_2<>(1, (a.a_2) null);
    builder5.b = 5;
    Annotation annotation5 = builder5.e();
    Map properties5 = new HashMap<>();
    properties5.put(annotation5.annotationType(), annotation5);
    Collections.unmodifiableMap(new HashMap<>(properties5));
    v.c_2 builder6 = new v.c_2<>(1, (a.a_2) null);
    builder6.b = 6;
    Annotation annotation6 = builder6.e();
    Map properties6 = new HashMap<>();
    properties6.put(annotation6.annotationType(), annotation6);
    Collections.unmodifiableMap(new HashMap<>(properties6));
    v.c_2 builder7 = new v.c_2<>(1, (a.a_2) null);
    builder7.b = 7;
    v1.d_2 lastTag = builder7.e();
    HashMap lastProperties = new HashMap<>();
    // The seventh tag and the same empty map are each passed twice.
    v1.k0_2.a(lastTag, lastProperties, lastTag, lastProperties);
  }

  @Override
  public final void a(Object value, Object context) {
    // Encoding is not supported here; always throws a NullPointerException.
    throw null;
  }
}
