/*
 * Offers one shared handler for an EmptyHolderB and an encoding.Sink. Its static block runs once
 * on class loading, builds each tag through a fresh annotations.AnnotationFactory, and registers
 * the last with TypeRegistry.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AnnotationTableFour implements encoding.Handler2 {
  
  public static final AnnotationTableFour INSTANCE = new AnnotationTableFour();

  static {
    // Builds tag annotations 1 to 2; only the last one is registered
    annotations.AnnotationFactory factory1 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory1.tag = 1;
    Annotation annotation = factory1.build();
    Map fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory2 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory2.tag = 2;
    TagAnnotation lastTag = factory2.build();
    HashMap lastFields = new HashMap<>();
    TypeRegistry.register(lastTag, lastFields, lastTag, lastFields);
  }

  @Override
  public final void handle(Object value, Object sink) {
    // A value or sink of the wrong type fails here with ClassCastException; null passes both
    // casts.
    EmptyHolderB item = (EmptyHolderB)value;
    encoding.Sink target = (encoding.Sink)sink;
    throw null;
  }
}
