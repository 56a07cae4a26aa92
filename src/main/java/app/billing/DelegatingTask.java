/*
 * Gathers several small callbacks into one class. The constructor-set kind and the untyped first
 * and second fields decide what each interface method does. get() either decides whether a
 * split-install session update may be applied (kind 4) or builds a ServiceBinding from two
 * suppliers. readFile and writeFile share one File through a read-write lock, and readJson parses
 * an HTTP body through a JsonAdapter. The remaining methods remove entries from registries, and
 * every method casts first and second to the types it expects, so a call on an instance that holds
 * other types fails with ClassCastException.
 */
package app.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.JsonReader;

import app.apimanager.ResultRegistry;

import app.oblanex.LazyFactory;
import app.oblanex.LazyValue;
import app.oblanex.Supplier;
import app.oblanex.TaskRegistry;
import app.oblanex.TaskUtils;

import app.charsets.Charsets;

import app.collections.ExecutorProvider;
import app.collections.GeneralUtilsKt;

import app.converters.Converter;
import app.encoding.Encoding;
import app.eventstore.LocalEventStore;
import app.functions.Function1;

import app.gmstasks.GmsTask;
import app.gmstasks.TaskCompleteListener;
import app.gmstasks.TaskSource;

import app.gson.GsonSerializer;
import app.gson.JsonAdapter;
import app.gson.JsonFormatException;

import app.http.HttpBody;
import app.http.MediaKind;

import app.io.DataSource;

import app.json.StreamReader;
import app.json.TokenKind;

import app.splitinstall.PackService;
import app.splitinstall.ServiceBinding;
import app.splitinstall.SessionCheck;
import app.splitinstall.SessionEntry;
import app.splitinstall.SplitSessionManager;

import app.strings.StringUtils;

import app.tasks.CompleteListener;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;

import app.transport.TransportInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// One class serving several roles; "kind" tells which constructor built it.
public class DelegatingTask
        implements LocalEventStore.Function, TaskCompleteListener, SessionCheck, Supplier, CompleteListener, Converter {

    /**
     * Each constructor sets it once to 0, 1, 3, 4, 5, 6, 7 or 8; only get() branches on it, and
     * every value except 4 goes to get()'s default branch.
     */
    public final int kind;

    /**
     * What these hold depends on the constructor: kind 1, for example, keeps a
     * ReentrantReadWriteLock and a File, and kind 8 keeps a GsonSerializer and a JsonAdapter.
     */
    public final Object first;
    public final Object second;

    public DelegatingTask(Context context, PurchaseListener recaptchaActivity) {
        this.kind = 0;
        this.first = context;
        // Wraps the listener in a PurchaseReceiver that is built with a reference to this
        // instance.
        this.second = new PurchaseReceiver(this, recaptchaActivity);
    }

    public DelegatingTask(File file) {
        this.kind = 1;
        // A null file is rejected before any field is set; if throwParameterIsNull returns, throw
        // null raises a NullPointerException, so construction never finishes with a null file.
        if (file == null) {
            ExecutorProvider.throwParameterIsNull("file");
            throw null;
        }
        this.second = file;
        // One lock per instance: readFile takes the read side and writeFile the write side, so
        // reads of the same instance may overlap while a write excludes everything else.
        this.first = new ReentrantReadWriteLock();
    }

    public DelegatingTask(ResultRegistry client, TaskSource listener) {
        this.kind = 3;
        this.second = client;
        this.first = listener;
    }

    public DelegatingTask(Supplier supplier, Supplier supplier2) {
        this.kind = 5;
        this.first = supplier;
        this.second = supplier2;
    }

    public DelegatingTask(GsonSerializer gSONSerializer, JsonAdapter reader) {
        this.kind = 8;
        this.first = gSONSerializer;
        this.second = reader;
    }

    public DelegatingTask(TaskRegistry optionalPendingResult,
                          TaskCompletionSource taskCompletionSource) {
        this.kind = 6;
        this.first = optionalPendingResult;
        this.second = taskCompletionSource;
    }

    public DelegatingTask() {
        this.kind = 7;
        this.first = new ConcurrentHashMap<>();
        this.second = new ConcurrentHashMap<>();
    }

    public DelegatingTask(SplitSessionManager splitSplitInstallManager, Bundle bundle2) {
        this.kind = 4;
        this.first = splitSplitInstallManager;
        this.second = bundle2;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 4: {
                SplitSessionManager splitSplitInstallManager = (SplitSessionManager) first;
                Bundle bundle = (Bundle) second;

                Objects.requireNonNull(splitSplitInstallManager);
                // Bundle.getInt returns 0 when the key is absent, so a missing or zero session_id
                // returns true without looking at the session map.
                int sessionStateFromBundle = bundle.getInt("session_id");
                if (sessionStateFromBundle == 0) {
                    return true;
                }
                Map<Integer, SessionEntry> sessions = splitSplitInstallManager.sessions;
                // An id that has no entry in the sessions map is also allowed.
                if (!sessions.containsKey(sessionStateFromBundle)) {
                    return true;
                }
                SessionEntry splitInstallSessionState = splitSplitInstallManager.sessions.get(sessionStateFromBundle);
                // status 6 always counts as not allowed
                if (splitInstallSessionState.state.status == 6) {
                    return false;
                }
                // Builds the incoming status key with StringUtils.concat from "status" and the
                // bundle's key suffix, then returns the negation of isTransitionBlocked(stored
                // status, incoming status).
                int i = bundle.getInt(StringUtils.concat("status", SplitSessionManager.getKeySuffix(bundle)));
                return !GeneralUtilsKt.isTransitionBlocked(splitInstallSessionState.state.status, i);
            }
            default: {
                // Only the first supplier is called here, and its value is cast to PackService;
                // the second supplier is wrapped by LazyFactory.of into a LazyValue and is not
                // called.
                Object asOptional = ((Supplier) first).get();
                LazyValue splitOptional = LazyFactory.of((Supplier) second);
                return new ServiceBinding((PackService) asOptional, splitOptional);
            }
        }
    }


    @Override
    public Object queryContext(Object obj) {
        LocalEventStore localEventStore = (LocalEventStore) first;
        TransportInfo transportContext = (TransportInfo) second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        Encoding encoding = LocalEventStore.defaultEncoding;
        Long contextId = localEventStore.getContextId(database, transportContext);
        if (contextId == null) {
            return Boolean.FALSE;
        }
        // Cursor::moveToNext yields true only if the query returned a row; tryWithCursor receives
        // both the cursor and that function.
        return LocalEventStore.tryWithCursor(
                localEventStore.getDb().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                        new String[]{contextId.toString()}), Cursor::moveToNext);
    }

    @Override
    public void removeEntry(Task abstractTask) {
      TaskRegistry taskWrapper = (TaskRegistry) first;
      TaskCompletionSource tcs = (TaskCompletionSource) second;

      synchronized (taskWrapper.lock) {
        taskWrapper.pending.remove(tcs);
      }
    }

    @Override
    public Object readJson(Object obj) {
        HttpBody responseBody = (HttpBody) obj;
        GsonSerializer gson = (GsonSerializer) first;
        Reader close = responseBody.reader;
        // The reader is built once and cached on the body, so a later call reuses it and does not
        // wrap the source again.
        if (close == null) {
            DataSource source = responseBody.source();
            MediaKind mediaType = responseBody.contentType();
            // The charset falls back to UTF-8 when there is no content type, no charset parameter,
            // or a name that Charset.forName rejects with an IllegalArgumentException subclass.
            Charset utf8 = StandardCharsets.UTF_8;
            if (mediaType != null) {
                try {
                    String str = mediaType.charset;
                    if (str != null) {
                        utf8 = Charset.forName(str);
                    }
                } catch (IllegalArgumentException unused) {
                }
            }
            close = new HttpBody.BodyReader(source, utf8);
            responseBody.reader = close;
        }
        Objects.requireNonNull(gson);
        StreamReader jsonReader = new StreamReader(close);
        // Strict mode, so malformed input makes the adapter throw.
        jsonReader.lenient = false;
        try {
            JsonAdapter towerParsedStatusAdapter = (JsonAdapter) second;
            Object result = towerParsedStatusAdapter.read(jsonReader);
            // Anything left after the adapter's value, such as a second JSON object after the
            // first, makes the call throw rather than return a partial result.
            if (jsonReader.peek() == TokenKind.END_DOCUMENT) {
                return result;
            }
            throw new JsonFormatException("JSON document was not fully consumed.", 0);
        } finally {
            // Runs on both the return and the throw paths, so the body is closed once per call.
            responseBody.close();
        }
    }

    @Override
    public void removeListener(GmsTask task) {
        ((ResultRegistry) second).sources.remove((TaskSource) first);
    }

    /**
     * Reads the file while holding the read lock, gives parser a JsonReader over it, and returns
     * the parser's result cast to k_2.a_2.
     */
    public com.bugsnag.android.k_2.a_2 readFile(Function1 parser) {
        try {
            ReentrantReadWriteLock lock = (ReentrantReadWriteLock) first;
            Lock readLock = lock.readLock();
            ExecutorProvider.checkNotNull(readLock, "lock.readLock()");
            readLock.lock();
            try {
                File file = (File) second;
                Charset charset = Charsets.defaultCharset;
                FileInputStream in = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(in, charset);
                // A freshly built InputStreamReader is never a BufferedReader, so the test is
                // always false and an 8192-char BufferedReader always wraps it.
                BufferedReader bufferedReader = (Object) streamReader instanceof BufferedReader
                        ? (BufferedReader) (Object) streamReader
                        : new BufferedReader(streamReader, 8192);

                com.bugsnag.android.k_2.a_2 result;
                try {
                    result = (com.bugsnag.android.k_2.a_2) parser.invoke(new JsonReader(bufferedReader));
                } catch (Throwable th) {
                    // On failure the reader is closed with the original throwable passed in, and
                    // that throwable is rethrown; on success it is closed with null.
                    TaskUtils.closeQuietly(bufferedReader, th);
                    throw th;
                }
                TaskUtils.closeQuietly(bufferedReader, null);
                return result;
            } finally {
                // Releases the read lock even when opening the file or parsing throws.
                readLock.unlock();
            }
        } catch (Throwable th) {
            // Checked exceptions such as FileNotFoundException reach callers as the same object,
            // even though readFile declares none.
            throw sneakyThrow(th);
        }
    }


    /**
     * Replaces the file's contents with obj's serialized form; FileOutputStream truncates the
     * file, and the write lock waits until no reader on this instance holds the read lock.
     */
    public void writeFile(com.bugsnag.android.k_2.a_2 obj) {
        try {
            Lock writeLock = ((ReentrantReadWriteLock) first).writeLock();
            ExecutorProvider.checkNotNull(writeLock, "lock.writeLock()");
            writeLock.lock();
            try {
                File file = (File) this.second;
                Charset charset = Charsets.defaultCharset;
                FileOutputStream out = new FileOutputStream(file);
                OutputStreamWriter streamWriter = new OutputStreamWriter(out, charset);
                BufferedWriter bufferedWriter = (Object) streamWriter instanceof BufferedWriter
                        ? (BufferedWriter) (Object) streamWriter
                        : new BufferedWriter(streamWriter, 8192);

                try {
                    // obj writes itself through a k_2 built around the buffered writer.
                    obj.toStream(new com.bugsnag.android.k_2(bufferedWriter));
                } catch (Throwable th) {
                    TaskUtils.closeQuietly(bufferedWriter, th);
                    throw th;
                }
                TaskUtils.closeQuietly(bufferedWriter, null);
            } finally {
                // Releases the write lock even if opening or writing fails, so one failed write
                // never blocks later reads or writes.
                writeLock.unlock();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast to T is unchecked, the original object is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
