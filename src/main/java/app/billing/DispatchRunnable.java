/*
 * Carries one of several deferred callbacks as a Runnable. The constructor picks kind and fills
 * the untyped first and second fields, and run() casts them back. The branches forward a billing
 * result to a BillingManager, remove or notify registered listeners while holding their owners'
 * locks, and put either a provider or its value into a lazy set. The last branch runs a Callable
 * and completes a TaskSource with its result or with an exception.
 */
package app.billing;

import app.components.ComponentRuntime;
import app.components.LazySet;

import app.gmstasks.CompleteListenerHolder;
import app.gmstasks.GmsTask;
import app.gmstasks.TaskSource;

import app.listeners.StateListener;

import app.mlkit.TaskException;

import app.providers.Provider;

import app.splitinstall.AssetPackListenerRegistry;
import app.splitinstall.SessionCall;
import app.splitinstall.SessionCallTarget;

import app.tasks.ExecutorListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;

import com.brivitor.idiom.BillingManager;
import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.HashSet;
import java.util.concurrent.Callable;

public final class DispatchRunnable implements Runnable {

  public final int kind;

  /**
   * Constructors fill these in different orders: kinds 0, 3, 4, 6 and 7 put their first argument
   * in second, and run() casts to match.
   */
  public final Object first;
  public final Object second;

  public DispatchRunnable(com.android.billingclient.api.b_2 simpleClient,
                   BillingResponse eVar) {
    this.kind = 0;
    this.second = simpleClient;
    this.first = eVar;
  }

  public DispatchRunnable(CompleteListenerHolder stateListenerActivity,
                   GmsTask appCompatActivity) {
    this.kind = 2;
    this.first = stateListenerActivity;
    this.second = appCompatActivity;
  }

  public DispatchRunnable(AssetPackListenerRegistry splitAssetPackManager,
                   AssetPackState assetPackState) {
    this.kind = 3;
    this.second = splitAssetPackManager;
    this.first = assetPackState;
  }

  public DispatchRunnable(SessionCallTarget splitInstallService,
                   SessionCall call) {
    this.kind = 4;
    this.second = splitInstallService;
    this.first = call;
  }

  public DispatchRunnable(ExecutorListener executorListener,
                          Task task) {
    this.kind = 5;
    this.first = executorListener;
    this.second = task;
  }

  public DispatchRunnable(LazySet optionalPendingResult,
                          Provider provider) {
    this.kind = 6;
    this.second = optionalPendingResult;
    this.first = provider;
  }

  public DispatchRunnable(Callable callable,
                          TaskSource callback) {
    this.kind = 7;
    this.second = callable;
    this.first = callback;
  }

  @Override
  public void run() {
    // Kind 7, and any value without its own case, runs the default Callable branch.
    switch (kind) {
      case 0: {
        com.android.billingclient.api.b_2 simpleClient =
                (com.android.billingclient.api.b_2) this.second;
        // The BillingResponse goes to processPurchases, with null as the second argument, on a
        // BillingManager reached through the client's d field and a PurchaseReceiver.
        BillingResponse purchase = (BillingResponse) this.first;

        ((BillingManager) ((PurchaseReceiver) simpleClient.d.second).listener).processPurchases(purchase, null);


        break;
      }
      case 2: {
        CompleteListenerHolder holder = (CompleteListenerHolder) this.first;
        GmsTask appCompatActivity = (GmsTask) this.second;

        // The null check and the removeListener call both run under holder.lock, so code that also
        // locks it cannot clear the listener between them.
        synchronized (holder.lock) {
          if (holder.listener != null) {
            holder.listener.removeListener(appCompatActivity);
          }
        }

        break;
      }
      case 3: {
        AssetPackListenerRegistry splitAssetPackManager = (AssetPackListenerRegistry) this.second;
        AssetPackState assetPackState = (AssetPackState) this.first;
        // Locks the registry itself while notifying, so listeners run one at a time on this
        // thread, in HashSet iteration order, which is unspecified.
        synchronized (splitAssetPackManager) {
          // iterate over a copy so listeners may unregister themselves
          for (Object listener : new HashSet<>(splitAssetPackManager.listeners)) {
            ((StateListener) listener).onStateUpdate(assetPackState);
          }
        }
        break;
      }
      case 4: {
        SessionCallTarget splitInstallService = (SessionCallTarget) this.second;
        SessionCall call = (SessionCall) this.first;

        // Forwards the call's name, cast to String, together with its value and extra, to the
        // target's receiver.
        splitInstallService.receiver.dispatch((String) call.name, call.value, call.extra);

        break;
      }
      case 5: {
        ExecutorListener executorListener = (ExecutorListener) this.first;
        Task task = (Task) this.second;

        synchronized(executorListener.lock) {
          // getResult is read only when a listener is set, and the result is handed to it through
          // the h_2 cast while the lock is still held.
          if ((OnSuccessListener) executorListener.listener != null) {
            OnSuccessListener successListener = (OnSuccessListener) executorListener.listener;
            Object result = task.getResult();
            ((androidx.fragment.app.h_2) successListener).n(result);
          }
        }

        break;
      }
      case 6: {
        LazySet optionalPendingResult = (LazySet) this.second;
        Provider provider = (Provider) this.first;

        int i = ComponentRuntime.initialState;
        synchronized(optionalPendingResult) {
          // While values is still null, the provider is queued unresolved in providers; once
          // values exists, provider.get() is called at once and its result is added.
          if (optionalPendingResult.values == null) {
            optionalPendingResult.providers.add(provider);
          } else {
            optionalPendingResult.values.add(provider.get());
          }
        }
        break;
      }
    default: {
        Callable callable = (Callable) this.second;
        TaskSource callback = (TaskSource) this.first;

        Object v;
        try {
          // A TaskException from the callable is passed on as is; any other Exception is wrapped
          // in a TaskException with code 13 and the original as its cause; Errors are not caught
          // and escape run().
          v = callable.call();
        } catch (TaskException taskException) {
          callback.setException(taskException);
          return;
        } catch (Exception e) {
          callback.setException(new TaskException("Internal error has occurred when executing ML Kit tasks", 13, e));
          return;
        }

        // Reached only when call() returned normally, so each run calls at most one of setResult
        // or setException.
        callback.setResult(v);
      }
    }

  }
}
