/*
 * Provides a single MetricInfo encoder through INSTANCE, implementing m2.e_2. Its static block
 * runs once at class initialization, after INSTANCE is set. Tags 1 to 4 are each built as an
 * annotation and stored, keyed by annotation type, in a separate map. Tag 5 is built as an
 * AnnotationDescriptor and passed with a new empty map to FieldDescriptors.create.
 */
package app.collections;

import java.util.Collections;

public final class MetricEncoder implements m2.e_2 {
    public static final MetricEncoder INSTANCE = new MetricEncoder();

    @Override // m2.e_2
    public final void a(Object obj, Object obj2) {
        // A first argument that is not a MetricInfo fails this cast with ClassCastException.
        MetricInfo metric = (MetricInfo) obj;
        m2.f_2 sink = (m2.f_2) obj2;
        throw null;
    }

    static {
        // A new factory per tag keeps each build's tag independent of the previous step.
        v.AnnotationFactory factory = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory.tag = 1;
        java.lang.annotation.Annotation annotation = factory.build();
        java.util.Map map = new java.util.HashMap();
        map.put(annotation.annotationType(), annotation);
        // Copying into a fresh HashMap before wrapping detaches the read-only view from map.
        Collections.unmodifiableMap(new java.util.HashMap(map));
        v.AnnotationFactory factory2 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory2.tag = 2;
        java.lang.annotation.Annotation annotation2 = factory2.build();
        java.util.Map map2 = new java.util.HashMap();
        map2.put(annotation2.annotationType(), annotation2);
        Collections.unmodifiableMap(new java.util.HashMap(map2));
        v.AnnotationFactory factory3 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory3.tag = 3;
        java.lang.annotation.Annotation annotation3 = factory3.build();
        java.util.Map map3 = new java.util.HashMap();
        map3.put(annotation3.annotationType(), annotation3);
        Collections.unmodifiableMap(new java.util.HashMap(map3));
        v.AnnotationFactory factory4 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory4.tag = 4;
        java.lang.annotation.Annotation annotation4 = factory4.build();
        java.util.Map map4 = new java.util.HashMap();
        map4.put(annotation4.annotationType(), annotation4);
        Collections.unmodifiableMap(new java.util.HashMap(map4));
        v.AnnotationFactory factory5 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory5.tag = 5;
        AnnotationDescriptor descriptor = factory5.build();
        java.util.HashMap hashMap = new java.util.HashMap();
        FieldDescriptors.create(descriptor, hashMap, descriptor, hashMap);
    }
}
