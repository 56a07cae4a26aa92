/*
 * Offers one shared handler that takes a TableThreeRecord and an encoding.Sink. Loading the class
 * runs the static block once. For each tag in ascending order, the block makes a fresh
 * annotations.AnnotationFactory, sets the tag, calls build() and keys the result by its
 * annotationType(). It then passes the final annotation to TypeRegistry.register, so registration
 * happens during class initialization.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AnnotationTableThree implements encoding.Handler2 {
  
  /**
   * Static initializers run in textual order, so this instance exists before the registration
   * block below runs.
   */
  public static final AnnotationTableThree INSTANCE = new AnnotationTableThree();

  static {
    // Builds tag annotations 1 to 8; only the last one is registered
    annotations.AnnotationFactory factory1 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory1.tag = 1;
    Annotation annotation = factory1.build();
    Map fields = new HashMap<>();
    // Keying by annotationType() means a second annotation of the same type would replace this
    // entry; each map here receives just one.
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory2 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory2.tag = 2;
    // The annotation and fields locals are reassigned at every step, so they only ever refer to
    // the newest tag's objects.
    annotation = factory2.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory3 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory3.tag = 3;
    annotation = factory3.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory4 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory4.tag = 4;
    annotation = factory4.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory5 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory5.tag = 5;
    annotation = factory5.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory6 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory6.tag = 6;
    annotation = factory6.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory7 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory7.tag = 7;
    annotation = factory7.build();
    fields = new HashMap<>();
    fields.put(annotation.annotationType(), annotation);
    Collections.unmodifiableMap(new HashMap<>(fields));
    annotations.AnnotationFactory factory8 = new annotations.AnnotationFactory<>(1, (App.Owner)null);
    factory8.tag = 8;
    // Unlike the earlier results, this one is held as a TagAnnotation and paired with its own new
    // map rather than the reused fields local.
    TagAnnotation lastTag = factory8.build();
    HashMap lastFields = new HashMap<>();
    // The same annotation and the same map, still empty here, fill both pairs of arguments.
    TypeRegistry.register(lastTag, lastFields, lastTag, lastFields);
  }

  @Override
  public final void handle(Object value, Object sink) {
    // Both casts run first, so a value or sink of another type fails with ClassCastException,
    // while null passes either cast.
    TableThreeRecord item = (TableThreeRecord)value;
    encoding.Sink target = (encoding.Sink)sink;
    throw null;
  }
}
