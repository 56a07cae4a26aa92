/*
 * Loading the class runs the static block once. The block gets a result from a fresh
 * v.AnnotationFactory at b values 1, 2 and 3. It keys the first two by annotationType() in their
 * own maps and hands the third, as an AnnotationDescriptor, to TypeRegistry.register. INSTANCE is
 * the one shared handler, and handle takes a Payload event with an m2.Sink.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigInitFive implements m2.Handler2 {
    /**
     * Static initializers run in source order, so INSTANCE is created before the static block
     * below runs.
     */
    public static final ConfigInitFive INSTANCE = new ConfigInitFive();

    @Override
    public final void handle(Object event, Object sink) {
        // An event that is not a Payload fails here with ClassCastException.
        Payload typedEvent = (Payload) event;
        m2.Sink typedSink = (m2.Sink) sink;
        throw null;
    }

    // Builds one annotation per field tag; the last one is passed on with its attribute map.
    static {
        // Every build calls the constructor with 1 and a null a.Owner; only the b value differs
        // between builds.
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
        // This result of e() is taken as an AnnotationDescriptor and is never put in a map.
        AnnotationDescriptor descriptor = factory3.e();
        HashMap hashMap3 = new HashMap();
        // The same descriptor goes in as the first and third arguments, and the same empty HashMap
        // as the second and fourth.
        TypeRegistry.register(descriptor, hashMap3, descriptor, hashMap3);
    }
}
