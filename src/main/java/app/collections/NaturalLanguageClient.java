/*
 * Creates an NlEngine from the Context, with ModelOptions for "mlkit:natural_language", and holds
 * an AtomicLong that starts at -1.
 */
package app.collections;

import android.content.Context;
import java.util.concurrent.atomic.AtomicLong;
import k1.ModelEngine;
import k1.ModelOptions;
import m1.NlEngine;

public final class NaturalLanguageClient {

    /**
     * AtomicLong lets threads update this value without locking.
     */
    public final AtomicLong lastId = new AtomicLong(-1L);
    public final ModelEngine nlModel;

    public NaturalLanguageClient(Context context, String modelName) {
        ModelOptions defaults = ModelOptions.DEFAULT;
        ModelOptions options = new ModelOptions("mlkit:natural_language");
        nlModel = new NlEngine(context, options);
    }

}
