/*
 * Handler2 receiving a ModelDataTwo and a Sink. Class loading builds seven annotations, tags 1
 * through 7, each from a fresh AnnotationFactory created with the same arguments. Tags 1 to 6 are
 * each placed in a one-entry map keyed by annotationType() and copied into an unmodifiable view.
 * Tag 7 is built as a FieldTag and handed to DescriptorUtil.register.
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

public final class ModelEncoderTwo implements Handler2 {
    public static final ModelEncoderTwo INSTANCE = new ModelEncoderTwo();

    // Builds the field annotations for tags 1 to 7; the results are not kept.
    static {
        // Executes once at class initialization; INSTANCE already exists because its field
        // initializer appears before this block.
        AnnotationFactory builder1 = new AnnotationFactory<>(1, (Owner) null);
        builder1.tag = 1;
        Annotation annotation1 = builder1.build();
        Map map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        // new HashMap<>(map1) copies the entry, so the view is independent of map1.
        Collections.unmodifiableMap(new HashMap<>(map1));
        AnnotationFactory builder2 = new AnnotationFactory<>(1, (Owner) null);
        builder2.tag = 2;
        Annotation annotation2 = builder2.build();
        Map map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        Collections.unmodifiableMap(new HashMap<>(map2));
        AnnotationFactory builder3 = new AnnotationFactory<>(1, (Owner) null);
        builder3.tag = 3;
        Annotation annotation3 = builder3.build();
        Map map3 = new HashMap<>();
        map3.put(annotation3.annotationType(), annotation3);
        Collections.unmodifiableMap(new HashMap<>(map3));
        AnnotationFactory builder4 = new AnnotationFactory<>(1, (Owner) null);
        builder4.tag = 4;
        Annotation annotation4 = builder4.build();
        Map map4 = new HashMap<>();
        map4.put(annotation4.annotationType(), annotation4);
        Collections.unmodifiableMap(new HashMap<>(map4));
        AnnotationFactory builder5 = new AnnotationFactory<>(1, (Owner) null);
        builder5.tag = 5;
        Annotation annotation5 = builder5.build();
        Map map5 = new HashMap<>();
        map5.put(annotation5.annotationType(), annotation5);
        Collections.unmodifiableMap(new HashMap<>(map5));
        AnnotationFactory builder6 = new AnnotationFactory<>(1, (Owner) null);
        builder6.tag = 6;
        Annotation annotation6 = builder6.build();
        Map map6 = new HashMap<>();
        map6.put(annotation6.annotationType(), annotation6);
        Collections.unmodifiableMap(new HashMap<>(map6));
        AnnotationFactory builder7 = new AnnotationFactory<>(1, (Owner) null);
        builder7.tag = 7;
        // The seventh build is the only one typed as FieldTag.
        FieldTag fieldTag = builder7.build();
        HashMap map7 = new HashMap<>();
        // fieldTag and the empty map7 appear twice, filling both argument pairs.
        DescriptorUtil.register(fieldTag, map7, fieldTag, map7);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Either cast throws ClassCastException when given another type.
        ModelDataTwo modelDataTwo = (ModelDataTwo) obj;
        Sink sink = (Sink) obj2;
        throw null;
    }
}
