/*
 * Bundles several small callbacks into one object whose kind and three Object fields are fixed by
 * the constructor used. The b(Object) path works directly against SQLite. With kind 3 it reads
 * event rows from a cursor, joins payloads that were split across event_payloads, and appends each
 * event, with its id and context, to a list the caller holds. With any other kind it writes one
 * event, its payload chunks and its metadata, and returns the new row id or -1. c() passes an
 * event to the scheduler's d and a members, and createEncoder checks an encoding against a set
 * before building a w0.k_2.
 */
package com.brivitor.idiom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each constructor sets kind and gives first, second and third different types. Kind 0 (language
 * tag) is InflectionCounter's; 1 serves createEncoder, 2 serves c(), and 3 and 4
 * serve b(). Each method casts the fields as its own kind sets them.
 */
public class EventPersistence implements c1.b_2.a_2, b1.l_2.b_2 {

    /**
     * Chooses the branch in b(); c() and createEncoder read the fields without looking at it, so
     * they depend on the matching constructor having been used.
     */
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    /**
     * Kind 3: events is the list b() appends to, so the caller keeps that reference to collect the
     * results.
     */
    public EventPersistence(b1.l_2 eventStore, List events, w0.i_2 context) {
        first = eventStore;
        second = events;
        third = context;
        kind = 3;
    }

    @Override
    public Object b(Object input) {
        // Case 3 reads rows; every other kind, including 4, falls through to the insert branch.
        switch (this.kind) {
        case 3:
            {
                b1.l_2 store = (b1.l_2) this.first;
                List eventsWithContext = (List) this.second;
                w0.i_2 transportContext = (w0.i_2) this.third;
                // input must be positioned before its first row, and this method never closes it,
                // so its owner must.
                Cursor cursor = (Cursor) input;
                t0.b_2 defaultEncoding = b1.l_2.f;
                while (cursor.moveToNext()) {
                    // Columns are read by position: 0 is the event id, 4 the encoding name, 5 the
                    // inline bytes, 6 an optional int for builder.b and 7 the inline flag.
                    long eventId = cursor.getLong(0);
                    boolean inlinePayload = cursor.getInt(7) != 0;
                    w0.a_2.b_2 builder = new w0.a_2.b_2();
                    // builder.f_4 starts as an empty HashMap, and nothing in this loop fills it.
                    builder.f_4 = new HashMap<>();
                    builder.f(cursor.getString(1));
                    builder.e(cursor.getLong(2));
                    builder.g(cursor.getLong(3));
                    if (inlinePayload) {
                        String encodingName = cursor.getString(4);
                        // A NULL encoding column falls back to the store's default f.
                        t0.b_2 encoding = encodingName == null ? b1.l_2.f : new t0.b_2(encodingName);
                        byte[] bytes = cursor.getBlob(5);
                        builder.d(new w0.e_2(encoding, bytes));
                    } else {
                        String encodingName = cursor.getString(4);
                        t0.b_2 encoding = encodingName == null ? b1.l_2.f : new t0.b_2(encodingName);
                        // The payload is stored in chunks ordered by sequence number
                        Cursor payloads = store.j().query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        byte[] bytes;
                        try {
                            t0.b_2 payloadDefaultEncoding = b1.l_2.f;
                            ArrayList gatheredBlobs = new ArrayList<>();
                            int totalLength = 0;
                            // Two passes: first collect the chunks and sum their lengths, then
                            // copy them end to end into one array of exactly that size; chunks of
                            // 3, 3 and 1 bytes give a 7-byte array with copies at offsets 0, 3 and
                            // 6.
                            while (payloads.moveToNext()) {
                                byte[] blob = payloads.getBlob(0);
                                gatheredBlobs.add(blob);
                                totalLength += blob.length;
                            }
                            // With no chunk rows the payload is an empty array, not null.
                            bytes = new byte[totalLength];
                            int copyPosition = 0;
                            for (int i = 0; i < gatheredBlobs.size(); i++) {
                                byte[] chunk = (byte[]) gatheredBlobs.get(i);
                                System.arraycopy(chunk, 0, bytes, copyPosition, chunk.length);
                                copyPosition += chunk.length;
                            }
                        } finally {
                            // The chunk cursor is closed even if reading a blob throws.
                            payloads.close();
                        }
                        builder.d(new w0.e_2(encoding, bytes));
                    }
                    // Column 6 is copied only when it is not NULL; otherwise builder.b is left
                    // unset here.
                    if (!cursor.isNull(6)) {
                        builder.b = cursor.getInt(6);
                    }
                    w0.f_2 eventRecord = builder.b();
                    // Every event read gets the one context passed at construction, whatever row
                    // it came from.
                    eventsWithContext.add(new b1.b_2(eventId, transportContext, eventRecord));
                }
                // Results leave only through the list; the return value is always null.
                return null;
            }

        default:
            {
                b1.l_2 store = (b1.l_2) this.first;
                w0.i_2 context = (w0.i_2) this.second;
                w0.f_2 eventRecord = (w0.f_2) this.third;
                // input is the database the rows are inserted into, while the size check queries
                // store.j().
                SQLiteDatabase db = (SQLiteDatabase) input;
                t0.b_2 defaultEncoding = b1.l_2.f;
                long pageCount = store.j().compileStatement("PRAGMA page_count").simpleQueryForLong();
                Long rowId;
                // Refuse to store the event once the database has reached its size limit
                if (store.j().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount >= store.e.e()) {
                    rowId = -1L;
                } else {
                    // Reuses the context row store.m finds; otherwise a new transport_contexts row
                    // is inserted and its id is used.
                    Long contextId = store.m(db, context);
                    long result;
                    if (contextId != null) {
                        result = contextId;
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", context.b());
                        contextValues.put("priority", Integer.valueOf(e1.a_2.a(context.d())));
                        contextValues.put("next_request_ms", 0);
                        if (context.c() != null) {
                            // Extras are stored as Base64 text with the default flags, and the
                            // column stays NULL when there are none.
                            contextValues.put("extras", Base64.encodeToString(context.c(), 0));
                        }
                        result = db.insert("transport_contexts", null, contextValues);
                    }

                    int maxInlineByteSize = store.e.d();
                    byte[] payloadBytes = eventRecord.d().b_4;
                    // A payload exactly maxInlineByteSize long is still stored inline.
                    boolean isInline = payloadBytes.length <= maxInlineByteSize;
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("context_id", Long.valueOf(result));
                    eventValues.put("transport_name", eventRecord.g());
                    eventValues.put("timestamp_ms", Long.valueOf(eventRecord.e()));
                    eventValues.put("uptime_ms", Long.valueOf(eventRecord.h()));
                    eventValues.put("payload_encoding", eventRecord.d().a.a);
                    eventValues.put("code", eventRecord.c());
                    eventValues.put("num_attempts", 0);
                    eventValues.put("inline", Boolean.valueOf(isInline));
                    // Chunked events keep an empty array in payload rather than NULL.
                    eventValues.put("payload", isInline ? payloadBytes : new byte[0]);
                    long insertedId = db.insert("events", null, eventValues);

                    // A payload too large for one row is split into chunks
                    if (!isInline) {
                        // 2500 bytes with a limit of 1000 give ceil(2.5) = 3 chunks, covering
                        // bytes 0 to 999, 1000 to 1999 and 2000 to 2499, numbered 1 to 3 so the
                        // reader can put them back together by sequence_num.
                        int numberOfChunks = (int) Math.ceil((double) payloadBytes.length / maxInlineByteSize);
                        for (int i = 1; i <= numberOfChunks; i++) {
                            byte[] chunk = Arrays.copyOfRange(payloadBytes, (i - 1) * maxInlineByteSize,
                                    Math.min(i * maxInlineByteSize, payloadBytes.length));
                            ContentValues payloadValues = new ContentValues();
                            payloadValues.put("event_id", Long.valueOf(insertedId));
                            payloadValues.put("sequence_num", Integer.valueOf(i));
                            payloadValues.put("bytes", chunk);
                            db.insert("event_payloads", null, payloadValues);
                        }
                    }

                    // One row in 'event_metadata' for each key value pair of the event
                    for (Map.Entry entry : Collections.unmodifiableMap(eventRecord.b()).entrySet()) {
                        ContentValues metadataRow = new ContentValues();
                        metadataRow.put("event_id", Long.valueOf(insertedId));
                        // Keys and values are cast to String, so any other type throws
                        // ClassCastException.
                        metadataRow.put("name", (String) entry.getKey());
                        metadataRow.put("value", (String) entry.getValue());
                        db.insert("event_metadata", null, metadataRow);
                    }
                    rowId = insertedId;
                }
                // The new events row id, or -1 when the size check refused the write.
                return rowId;
            }
        }
    }

    @Override
    public Object c() {
        // Reads the fields as the kind-2 constructor stores them; kind is not checked.
        z0.b_2 scheduler = (z0.b_2) this.first;
        w0.i_2 transportContext = (w0.i_2) this.second;
        w0.f_2 event = (w0.f_2) this.third;
        scheduler.d.U(transportContext, event);
        scheduler.a.a(transportContext, 1);
        return null;
    }

    public t0.f_2 createEncoder(String transportName, t0.b_2 encoding, t0.e_2 options) {
        // Membership uses the set's contains, so it depends on how t0.b_2 defines equality; an
        // unsupported encoding throws IllegalArgumentException that lists the whole set.
        final Set supportedEncodings = (Set) first;
        if (!supportedEncodings.contains(encoding)) {
            throw new IllegalArgumentException(
                String.format(
                    "%s is not supported byt this factory. Supported encodings are: %s.",
                    encoding, supportedEncodings));
        }
        // Context and transport come from the kind-1 constructor; transportName, encoding and
        // options pass straight through.
        return new w0.k_2<>((w0.i_2) second, transportName, encoding, options, (w0.l_2) third);
    }

    /**
     * Kind 4: b() treats its input as a SQLiteDatabase and inserts eventRecord under ctx.
     */
    public EventPersistence(b1.l_2 eventStore, w0.i_2 ctx, w0.f_2 eventRecord) {
        first = eventStore;
        second = ctx;
        third = eventRecord;
        kind = 4;
    }

    public EventPersistence(z0.b_2 scheduler, w0.i_2 transportContext, w0.f_2 event) {
        first = scheduler;
        second = transportContext;
        third = event;
        kind = 2;
    }

    /**
     * Kind 1: createEncoder's check only succeeds if set holds t0.b_2 values.
     */
    public EventPersistence(Set set, w0.i_2 transportContext, w0.l_2 transport) {
        first = set;
        second = transportContext;
        third = transport;
        kind = 1;
    }

}
