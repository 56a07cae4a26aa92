/*
 * Unrelated static helpers with no shared state. The task helpers cooperate: awaitResult waits for
 * completion and then defers to getResult, which either returns the value or wraps the stored
 * exception. closeFinally relies on sneakyThrow to let checked close failures escape without a
 * throws clause.
 */
package app.oblanex;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import androidx.fragment.app.h_2;

import app.collections.NullChecks;
import continuations.BaseContinuation;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.Interceptor;
import platform.PlatformSupport;
import player.VideoPlayer;
import tasks.ExecutorListener;
import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskExecutors;

public class TaskUtils {

    /**
     * If the task did not succeed, its stored exception is read under task.lock and wrapped; a
     * failed task with no stored exception yields an ExecutionException with a null cause.
     */
    public static <ResultT> ResultT getResult(Task task) throws ExecutionException {
        if (task.isSuccessful()) {
            return (ResultT) task.getResult();
        }
        Exception exception;
        synchronized (task.lock) {
            exception = task.exception;
        }
        throw new ExecutionException(exception);
    }

    // Blocks until the task completes, then returns its result.
    public static <ResultT> ResultT awaitResult(Task task)
            throws InterruptedException, ExecutionException {
        Objects.requireNonNull(task, "Task must not be null");
        boolean complete;
        synchronized (task.lock) {
            complete = task.complete;
        }
        // An already-complete task skips listener registration entirely.
        if (complete) {
            return getResult(task);
        } else {
            // The same holder is registered as both a success and a failure listener, and its c
            // field is later awaited as a CountDownLatch.
            h_2 latchHolder = new h_2(15);
            Executor executor = TaskExecutors.DIRECT;
            task.listenerQueue.add(new ExecutorListener<>(executor, (SuccessListener) latchHolder));
            task.flushIfComplete();
            task.listenerQueue.add(new ExecutorListener<>(executor, (FailureListener) latchHolder));
            task.flushIfComplete();
            ((CountDownLatch) latchHolder.c).await();
            // After the wait, getResult decides whether to return the value or throw.
            return getResult(task);
        }
    }

    // Closes the closeable; a failure while closing is added as suppressed to the given cause.
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no pending cause, a close failure propagates through the outer catch
                // unchanged.
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        // With a pending cause, the close failure is attached to that cause and
                        // not thrown, so the original exception stays the primary one.
                        PlatformSupport.IMPLEMENTATION.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same throwable, letting a checked IOException from close
            // escape undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Returns the continuation wrapped by the context's interceptor, caching it on the continuation.
    public static final <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Continuation none = null;
        if (continuation == null) {
            NullChecks.throwParameterIsNull("$this$intercepted");
            throw null;
        }
        // A continuation that is not a BaseContinuation is returned as it is.
        BaseContinuation base = (BaseContinuation) (continuation instanceof BaseContinuation ? continuation : none);
        if (base != null) {
            // A cached result is reused, so the interceptor is looked up at most once per
            // continuation.
            continuation = base.intercepted;
            if (continuation == null) {
                CoroutineContext context = base.getContext();
                int loaded = Interceptor.LOADED;
                Interceptor interceptor = context.get(Interceptor.Key.INSTANCE);
                // When there is no interceptor, or the interceptor returns null, the base itself
                // is cached and returned.
                if (interceptor == null || (continuation = interceptor.intercept(base)) == null) {
                    continuation = base;
                }
                base.intercepted = (Continuation<Object>) continuation;
            }
        }
        return (Continuation<T>) continuation;
    }

    public static boolean isModifyingMethod(String method) {
        // The comparison is exact and case-sensitive: "POST" gives true, "post" and "GET" give
        // false, and a null method throws a NullPointerException.
        return method.equals("POST") || method.equals("PATCH") || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE");
    }

    public static final void loadOrCueVideo(VideoPlayer player, boolean startPlaying, String videoId, float startSeconds) {
        if (videoId == null) {
            NullChecks.throwParameterIsNull("videoId");
            throw null;
        }
        // Both paths pass the same id and start offset; only the choice between loading and cueing
        // differs.
        if (startPlaying) {
            player.loadVideo(videoId, startSeconds);
        } else {
            player.cueVideo(videoId, startSeconds);
        }
    }

    public static boolean allowsRequestBody(String method) {
        // Every method except GET and HEAD counts, including unknown names such as "OPTIONS"; the
        // check is case-sensitive.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static final String readText(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        // read returns -1 at the end of input. A 10000-character input is copied as 8192
        // characters, then 1808, then the loop stops. The reader is not closed here.
        for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
            writer.write(buffer, 0, read);
        }
        String text = writer.toString();
        NullChecks.checkValueNotNull(text, "buffer.toString()");
        return text;
    }

    public static final <T> Set<T> setOf(T element) {
        // The set is immutable and has exactly one element, which may be null.
        Set<T> set = Collections.singleton(element);
        NullChecks.checkValueNotNull(set, "java.util.Collections.singleton(element)");
        return set;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Through erasure the cast never checks anything, so the original throwable itself is
        // thrown. The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
