/*
 * Provides one shared AppInfo encoder as INSTANCE, which implements m2.e_2. The static block runs
 * once when the class is initialized, after INSTANCE is assigned because that field comes first in
 * source order. Tags 1 and 2 each become an annotation stored in a map under its annotation type.
 * Tag 3 is built as an AnnotationDescriptor and passed to FieldDescriptors.create.
 */
package app.collections;

import java.util.Collections;

public final class AppEncoder implements m2.e_2 {
    public static final AppEncoder INSTANCE = new AppEncoder();

    @Override // m2.e_2
    public final void a(Object obj, Object obj2) {
        AppInfo app = (AppInfo) obj;
        m2.f_2 sink = (m2.f_2) obj2;
        throw null;
    }

    static {
        v.AnnotationFactory factory = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory.tag = 1;
        java.lang.annotation.Annotation annotation = factory.build();
        java.util.Map map = new java.util.HashMap();
        map.put(annotation.annotationType(), annotation);
        Collections.unmodifiableMap(new java.util.HashMap(map));
        v.AnnotationFactory factory2 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory2.tag = 2;
        java.lang.annotation.Annotation annotation2 = factory2.build();
        java.util.Map map2 = new java.util.HashMap();
        map2.put(annotation2.annotationType(), annotation2);
        Collections.unmodifiableMap(new java.util.HashMap(map2));
        v.AnnotationFactory factory3 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory3.tag = 3;
        AnnotationDescriptor descriptor = factory3.build();
        java.util.HashMap hashMap = new java.util.HashMap();
        // The same descriptor and the same new empty map go in as both argument pairs.
        FieldDescriptors.create(descriptor, hashMap, descriptor, hashMap);
    }
}
