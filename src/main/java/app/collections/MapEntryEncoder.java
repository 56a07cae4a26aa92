/*
 * Writes a Map.Entry to a Sink as two fields: the key under InflectionCounter.KEY, then the value
 * under InflectionCounter.VALUE.
 */
package app.collections;

import java.io.IOException;
import java.util.Map;
import m2.Handler2;
import m2.Sink;

public final class MapEntryEncoder implements Handler2 {
    public static final MapEntryEncoder INSTANCE = new MapEntryEncoder();

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        Map.Entry entry = (Map.Entry) obj;
        Sink sink = (Sink) obj2;
        // An IOException from either add call propagates to the caller.
        sink.add(InflectionCounter.KEY, entry.getKey());
        sink.add(InflectionCounter.VALUE, entry.getValue());
    }
}
