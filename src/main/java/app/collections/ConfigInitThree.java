/*
 * The class load runs the static block, which builds two results from fresh v.AnnotationFactory
 * instances with b at 1 and 2. The first is keyed by annotationType() in a map. The second is
 * passed to TypeRegistry.register. INSTANCE is the shared handler, and handle expects a Session
 * and an m2.Sink.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigInitThree implements m2.Handler2 {
    /**
     * This is created before the static block, following source order.
     */
    public static final ConfigInitThree INSTANCE = new ConfigInitThree();

    @Override
    public final void handle(Object event, Object sink) {
        // A non-Session event throws ClassCastException at this cast.
        Session typedEvent = (Session) event;
        m2.Sink typedSink = (m2.Sink) sink;
        throw null;
    }

    // Builds one annotation per field tag; the last one is passed on with its attribute map.
    static {
        v.AnnotationFactory factory = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory.b = 1;
        Annotation createAnnotation = factory.e();
        Map hashMap = new HashMap();
        hashMap.put(createAnnotation.annotationType(), createAnnotation);
        Collections.unmodifiableMap(new HashMap(hashMap));
        v.AnnotationFactory factory2 = new v.AnnotationFactory<>(1, (a.Owner) null);
        factory2.b = 2;
        // With b = 2, e() is assigned straight to an AnnotationDescriptor.
        AnnotationDescriptor createAnnotation2 = factory2.e();
        HashMap hashMap2 = new HashMap();
        // The same descriptor and empty map each appear twice in the argument list.
        TypeRegistry.register(createAnnotation2, hashMap2, createAnnotation2, hashMap2);
    }
}
