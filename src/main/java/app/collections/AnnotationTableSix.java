/*
 * Offers one shared handler that takes a TableSixRecord and an encoding.Sink. Its static block
 * runs once on class loading. For each tag in turn it creates a fresh
 * annotations.AnnotationFactory, sets the tag, builds, and keys the annotation by
 * annotationType(). It then registers the final annotation with TypeRegistry.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AnnotationTableSix implements encoding.Handler2 {
  
  public static final AnnotationTableSix INSTANCE = new AnnotationTableSix();

  static {
    // Builds tag annotations 1 to 3; only the last one is registered
    annotations.AnnotationFactory factory1 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory1.tag = 1;
    Annotation annotation = factory1.build();
    Map fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory2 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory2.tag = 2;
    annotation = factory2.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory3 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory3.tag = 3;
    TagAnnotation lastTag = factory3.build();
    HashMap lastFields = new HashMap<>();
    TypeRegistry.register(lastTag, lastFields, lastTag, lastFields);
  }

  @Override
  public final void handle(Object value, Object sink) {
    // Both casts come first, so a value that is not a TableSixRecord, or a sink that is not an
    // encoding.Sink, fails with ClassCastException; null passes.
    TableSixRecord item = (TableSixRecord)value;
    encoding.Sink target = (encoding.Sink)sink;
    throw null;
  }
}
