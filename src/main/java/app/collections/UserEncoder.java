/*
 * Keeps one UserInfo encoder in INSTANCE, implementing m2.e_2. The static block runs once at class
 * initialization, after INSTANCE is assigned. Tags 1, 2 and 3 are each built with a fresh
 * v.AnnotationFactory and stored under their annotation type in separate maps. Tag 4 is built as
 * an AnnotationDescriptor and passed, with a new empty map, to FieldDescriptors.create.
 */
package app.collections;

import java.util.Collections;

public final class UserEncoder implements m2.e_2 {
    public static final UserEncoder INSTANCE = new UserEncoder();

    @Override // m2.e_2
    public final void a(Object obj, Object obj2) {
        // A first argument that is not a UserInfo fails this cast with ClassCastException.
        UserInfo user = (UserInfo) obj;
        m2.f_2 sink = (m2.f_2) obj2;
        throw null;
    }

    static {
        v.AnnotationFactory factory = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory.tag = 1;
        java.lang.annotation.Annotation annotation = factory.build();
        java.util.Map map = new java.util.HashMap();
        map.put(annotation.annotationType(), annotation);
        // Copying into a new HashMap first means later puts to map do not show through the
        // read-only view.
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
        AnnotationDescriptor descriptor = factory4.build();
        java.util.HashMap hashMap = new java.util.HashMap();
        FieldDescriptors.create(descriptor, hashMap, descriptor, hashMap);
    }
}
