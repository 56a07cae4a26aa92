package app.collections;

import android.content.Context;
import com.brivitor.idiom.EventPersistence;

/**
 * Sends each logged event to one of two sinks, chosen by the configured event type.
 */
public final class EventSender implements ResultListener {
    public final LoggerOptions config;
    public q2.b_2<t0.f_2<byte[]>> jsonSink;
    public final q2.b_2<t0.f_2<byte[]>> defaultSink;

    public EventSender(Context context, LoggerOptions options) {
        this.config = options;
        u0.a_2 destination = u0.a_2.e;
        w0.m_2.b(context);
        EventPersistence factory = w0.m_2.a().c(destination);
        // The json sink is created only when the destination supports that format; otherwise it
        // stays null.
        if (u0.a_2.d.contains(new t0.b_2("json"))) {
            this.jsonSink = new k2.n_2<>(new u1.TransportSupplier(factory, 2));
        }
        this.defaultSink = new k2.n_2<>(new u1.TransportSupplier(factory, 3));
    }

    /**
     * Priority 0 gets VERY_LOW delivery and any other priority gets DEFAULT; both use the same
     * encoded payload.
     */
    public static t0.c_2<byte[]> buildResponse(LoggerOptions options, a1.LogEvent event) {
        int eventType = options.getEventType();
        return event.priority != 0 ? new t0.a_2<>(null, event.toBytes(eventType, false), t0.d_2.DEFAULT) : new t0.a_2<>(null, event.toBytes(eventType, false), t0.d_2.VERY_LOW);
    }

    @Override // app.collections.ResultListener
    public final void onResult(a1.LogEvent event) {
        LoggerOptions options = this.config;
        int eventType = options.getEventType();
        // Type 0 goes only to the json sink and is dropped when that sink is null. Every other
        // type goes to the default sink.
        if (eventType == 0) {
            q2.b_2<t0.f_2<byte[]>> sink = this.jsonSink;
            if (sink != null) {
                sink.get().a(buildResponse(options, event));
                return;
            }
            return;
        }
        this.defaultSink.get().a(buildResponse(options, event));
    }
}
