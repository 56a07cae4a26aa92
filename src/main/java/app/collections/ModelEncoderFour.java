/*
 * Handler2 for IdentityKeyD values and a Sink; loading the class builds one FieldTag for tag 1 and
 * passes it to DescriptorUtil.register.
 */
package app.collections;

import a.Owner;
import java.util.HashMap;
import m2.Handler2;
import m2.Sink;
import v.AnnotationFactory;

public final class ModelEncoderFour implements Handler2 {
    public static final ModelEncoderFour INSTANCE = new ModelEncoderFour();

    // Builds the field annotation for tag 1; the result is not kept.
    static {
        AnnotationFactory builder1 = new AnnotationFactory<>(1, (Owner) null);
        builder1.tag = 1;
        FieldTag fieldTag = builder1.build();
        HashMap map1 = new HashMap<>();
        // register gets the tag twice and the one empty map twice, as both argument pairs.
        DescriptorUtil.register(fieldTag, map1, fieldTag, map1);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        IdentityKeyD identityKeyD = (IdentityKeyD) obj;
        Sink sink = (Sink) obj2;
        throw null;
    }
}
