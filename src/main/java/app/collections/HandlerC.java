package app.collections;

import java.util.HashMap;

public final class HandlerC implements m2.e_2 {
  public static final HandlerC INSTANCE = new HandlerC();

  // Builds the tagged field annotation and its property map; the result is not kept.
  static {
    // The only entry is numbered 1 and goes straight to v1.k0_2.a with an empty map.
    v.c_2 builder1 = new v.c_2<>(1, (a.a_2) null);
    builder1.b = 1;
    v1.d_2 lastTag = builder1.e();
    HashMap lastProperties = new HashMap<>();
    v1.k0_2.a(lastTag, lastProperties, lastTag, lastProperties);
  }

  @Override
  public final void a(Object value, Object context) {
    // Encoding is not supported here; always throws a NullPointerException.
    throw null;
  }
}
