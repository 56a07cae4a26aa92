/*
 * Handler2 whose encode takes a ModelDataFour and a Sink. Its static initializer creates
 * annotations for tags 1, 2 and 3 from separate AnnotationFactory builders and registers the third
 * through DescriptorUtil.
 */
package app.collections;

import a.Owner;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import m2.Handler2;
import m2.Sink;
import v.AnnotationFactory;

public final class ModelEncoderFive implements Handler2 {
    public static final ModelEncoderFive INSTANCE = new ModelEncoderFive();

    // Builds the field annotations for tags 1 to 3; the results are not kept.
    static {
        // Every builder gets the same constructor arguments, so the tag assigned next is the only
        // difference between them.
        AnnotationFactory builder1 = new AnnotationFactory<>(1, (Owner) null);
        builder1.tag = 1;
        Annotation annotation1 = builder1.build();
        Map map1 = new HashMap<>();
        // Each map is keyed by annotationType(), then copied and wrapped read-only.
        map1.put(annotation1.annotationType(), annotation1);
        Collections.unmodifiableMap(new HashMap<>(map1));
        AnnotationFactory builder2 = new AnnotationFactory<>(1, (Owner) null);
        builder2.tag = 2;
        Annotation annotation2 = builder2.build();
        Map map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        Collections.unmodifiableMap(new HashMap<>(map2));
        AnnotationFactory builder3 = new AnnotationFactory<>(1, (Owner) null);
        builder3.tag = 3;
        FieldTag fieldTag = builder3.build();
        HashMap map3 = new HashMap<>();
        DescriptorUtil.register(fieldTag, map3, fieldTag, map3);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // The casts throw ClassCastException unless obj is a ModelDataFour and obj2 is a Sink.
        ModelDataFour modelDataFour = (ModelDataFour) obj;
        Sink sink = (Sink) obj2;
        throw null;
    }
}
