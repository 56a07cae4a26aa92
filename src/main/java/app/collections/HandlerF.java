/*
 * Exposes one shared m2.e_2 instance whose a() rejects every call. Its static initializer builds
 * four tag annotations through v.c_2, with b set to 1 through 4 in order. The first three each go
 * into a one-entry map keyed by annotation type, which is then copied into an unmodifiable map.
 * The last goes to v1.k0_2.a with an empty map.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HandlerF implements m2.e_2 {
  public static final HandlerF INSTANCE = new HandlerF();

  // Builds the tagged field annotations and their property maps; the results are not kept.
  static {
    v.c_2 builder1 = new v.c_2<>(1, (a.a_2) null);
    // b must be set before e(), which builds the annotation from it.
    builder1.b = 1;
    Annotation annotation1 = builder1.e();
    Map properties1 = new HashMap<>();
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
    v1.d_2 lastTag = builder4.e();
    HashMap lastProperties = new HashMap<>();
    // The last tag and the same empty map are each passed twice.
    v1.k0_2.a(lastTag, lastProperties, lastTag, lastProperties);
  }

  @Override
  public final void a(Object value, Object context) {
    // Encoding is not supported here; always throws a NullPointerException.
    throw null;
  }
}
