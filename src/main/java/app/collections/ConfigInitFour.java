/*
 * The static block runs once when the class loads. It builds four results from fresh
 * v.AnnotationFactory instances with b set to 1, 2, 3 and 4. Each of the first three goes into its
 * own map keyed by annotationType(). The fourth is passed to TypeRegistry.register as an
 * AnnotationDescriptor. INSTANCE is the single shared handler, and handle expects an Action event
 * and an m2.Sink.
 */
package app.collections;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigInitFour implements m2.Handler2 {
    /**
     * Created ahead of the static block, because static initializers execute in textual order.
     */
    public static final ConfigInitFour INSTANCE = new ConfigInitFour();

    @Override
    public final void handle(Object event, Object sink) {
        // Any event that is not an Action fails at this cast with ClassCastException.
        Action typedEvent = (Action) event;
        m2.Sink typedSink = (m2.Sink) sink;
        throw null;
    }

    // Builds one annotation per field tag; the last one is passed on with its attribute map.
    static {
        // All four factories share the constructor arguments 1 and a null a.Owner; the b value
        // alone varies.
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
        // The last build, b = 4, is typed as an AnnotationDescriptor and skips the map step.
        AnnotationDescriptor descriptor = factory4.e();
        HashMap hashMap4 = new HashMap();
        // Both argument pairs reuse the same descriptor and the same new, empty HashMap.
        TypeRegistry.register(descriptor, hashMap4, descriptor, hashMap4);
    }
}
