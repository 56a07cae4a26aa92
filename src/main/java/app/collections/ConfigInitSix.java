/*
 * The static block runs once per class load. It makes five v.AnnotationFactory instances with b
 * set to 1 through 5 and calls e() on each. Results 1 to 4 are each keyed by annotationType() in a
 * map of their own. Result 5, typed as an AnnotationDescriptor, is passed to
 * TypeRegistry.register. INSTANCE is the single shared handler, and handle takes a Token event
 * together with an m2.Sink.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigInitSix implements m2.Handler2 {
    /**
     * Because static initializers follow source order, this instance exists before the static
     * block executes.
     */
    public static final ConfigInitSix INSTANCE = new ConfigInitSix();

    @Override
    public final void handle(Object event, Object sink) {
        // An event of any type other than Token causes a ClassCastException at this cast.
        Token typedEvent = (Token) event;
        m2.Sink typedSink = (m2.Sink) sink;
        throw null;
    }

    // Builds one annotation per field tag; the last one is passed on with its attribute map.
    static {
        // Each of the five builds passes 1 and a null a.Owner to the constructor. Only b differs,
        // counting up from 1 to 5.
        v.AnnotationFactory factory = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory.b = 1;
        Annotation createAnnotation = factory.e();
        Map hashMap = new HashMap();
        hashMap.put(createAnnotation.annotationType(), createAnnotation);
        Collections.unmodifiableMap(new HashMap(hashMap));
        v.AnnotationFactory factory2 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory2.b = 2;
        Annotation createAnnotation2 = factory2.e();
        Map hashMap2 = new HashMap();
        hashMap2.put(createAnnotation2.annotationType(), createAnnotation2);
        Collections.unmodifiableMap(new HashMap(hashMap2));
        v.AnnotationFactory factory3 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory3.b = 3;
        Annotation createAnnotation3 = factory3.e();
        Map hashMap3 = new HashMap();
        hashMap3.put(createAnnotation3.annotationType(), createAnnotation3);
        Collections.unmodifiableMap(new HashMap(hashMap3));
        v.AnnotationFactory factory4 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory4.b = 4;
        Annotation createAnnotation4 = factory4.e();
        Map hashMap4 = new HashMap();
        hashMap4.put(createAnnotation4.annotationType(), createAnnotation4);
        Collections.unmodifiableMap(new HashMap(hashMap4));
        v.AnnotationFactory factory5 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory5.b = 5;
        // Only this fifth result, b = 5, is kept as an AnnotationDescriptor rather than mapped by
        // annotation type.
        AnnotationDescriptor descriptor = factory5.e();
        HashMap hashMap5 = new HashMap();
        // One descriptor is passed twice, as arguments one and three, and one empty HashMap twice,
        // as arguments two and four.
        TypeRegistry.register(descriptor, hashMap5, descriptor, hashMap5);
    }
}
