/*
 * Keeps the app's package name and signature, read from the Context, plus two PendingTasks from
 * TaskFactory: one built from a ModelNameSupplier for the given name, and one from an ExecutorCall
 * over the TaskRunner. dispatch resolves a model name, then queues a DispatchRunnable on
 * BackgroundExecutor.INSTANCE carrying this manager, the Result, the ModelKey and that name.
 */
package app.collections;

import android.content.Context;
import a1.Result;
import a2.PendingTask;
import b3.BackgroundExecutor;
import b3.SignatureHelper;
import b3.TaskFactory;
import b3.TaskRunner;
import k1.ModelNameRegistry;
import u1.ExecutorCall;
import u1.ModelNameSupplier;
import z0.DispatchRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ModelManager {
    /**
     * Static, so one value is shared by every ModelManager.
     */
    public static ValueList<String> sharedValues;

    public final Map<ModelKey, Long> keyTimes = new HashMap<>();
    public final String packageName;
    public final String signature;
    public final TaskRunner taskRunner;
    public final ResultListener listener;
    public final String name;
    public final PendingTask nameTask;
    public final PendingTask runnerTask;

    public ModelManager(Context context, TaskRunner taskRunner, ResultListener listener, String name) {
        new HashMap<>();
        this.packageName = context.getPackageName();
        this.signature = SignatureHelper.getSignature(context);
        this.taskRunner = taskRunner;
        this.listener = listener;
        this.name = name;
        this.nameTask = TaskFactory.instance().create(new ModelNameSupplier(name, 1));
        TaskFactory factory = TaskFactory.instance();
        // A null taskRunner throws NullPointerException here, after the field is set but before
        // runnerTask is created.
        Objects.requireNonNull(taskRunner);
        this.runnerTask = factory.create(new ExecutorCall(taskRunner, 1));
    }

    public final void dispatch(Result result, ModelKey modelKey) {
        // The name is resolved on the caller's thread, so the runnable gets the name as it stands
        // at dispatch time.
        String str = resolveName();
        Object lock = TaskFactory.lock;
        BackgroundExecutor.INSTANCE.execute(new DispatchRunnable(this, result, modelKey, str));
    }

    // Uses the task's result once it has succeeded, else falls back to the registry.
    public final String resolveName() {
        if (this.nameTask.isSuccessful()) {
            return (String) this.nameTask.getResult();
        }
        return ModelNameRegistry.DEFAULT.resolve(this.name);
    }
}
