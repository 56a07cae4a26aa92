/*
 * Runs one of seven deferred actions chosen by the constructor-set kind, with arguments held in
 * untyped first and second fields that run() casts back. The actions cancel a slow Future and run
 * a timeout callback, and finish sign-in by handing the account to a connection callback or
 * reporting failure. Others notify failure and completion listeners under their holders' locks and
 * dispatch session and handler events. The last runs one task for a SequentialExecutor while
 * recording and then clearing the running thread.
 */
package app.billing;

import android.util.Log;

import app.accounts.AccountAccessor;
import app.accounts.AccountResponse;

import app.api.Api;

import app.apimanager.ConnectionCallback;
import app.apimanager.SignInCallback;
import app.apimanager.SignInHandler;

import app.billingutil.BillingHelper;

import app.connection.ConnectionStatus;

import app.events.Event;
import app.events.EventHandler;

import app.executors.SequentialExecutor;

import app.gmstasks.FailureListenerHolder;
import app.gmstasks.GmsTask;

import app.signin.SignInClient;
import app.signin.SignInOptions;

import app.signinresult.SignInResponse;

import app.splitinstall.SessionEvent;
import app.splitinstall.SessionEventTarget;

import app.tasks.CompleteListener;
import app.tasks.ExecutorListener;
import app.tasks.Task;

import com.google.android.gms.common.api.Scope;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;

public final class TaskRunnable implements Runnable {

  public final int kind;

  public final Object first;
  /**
   * Kinds 0, 3, 5 and 6 store their first constructor argument in second, and run() casts to
   * match.
   */
  public final Object second;

  public TaskRunnable(Future future,
               Runnable runnable) {
    this.kind = 0;
    this.second = future;
    this.first = runnable;
  }

  public TaskRunnable(SignInHandler googleApiManager,
               SignInResponse signInResponse) {
    this.kind = 1;
    this.first = googleApiManager;
    this.second = signInResponse;
  }

  public TaskRunnable(FailureListenerHolder errorListenerActivity,
               GmsTask appCompatActivity) {
    this.kind = 2;
    this.first = errorListenerActivity;
    this.second = appCompatActivity;
  }

  public TaskRunnable(SessionEventTarget splitFakeFileLockHelper,
               SessionEvent event) {
    this.kind = 3;
    this.second = splitFakeFileLockHelper;
    this.first = event;
  }

  public TaskRunnable(ExecutorListener executorListener,
                          Task task) {
    this.kind = 4;
    this.first = executorListener;
    this.second = task;
  }

  public TaskRunnable(Map.Entry entry,
                      Event listenerKey) {
    this.kind = 5;
    this.second = entry;
    this.first = listenerKey;
  }

  public TaskRunnable(SequentialExecutor contractionString,
                      Runnable scheduledExecutorService) {
    this.kind = 6;
    this.second = contractionString;
    this.first = scheduledExecutorService;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        Future future = (Future) this.second;
        Runnable runnable = (Runnable) this.first;

        // Acts only while the future is still pending: it cancels the future, allowing
        // interruption, logs a warning and runs the optional callback; a finished future makes
        // this branch do nothing.
        if (!future.isDone() && !future.isCancelled()) {
          future.cancel(true);
          BillingHelper.logWarning("BillingClient", "Async task is taking too long, cancel it!");
          // runnable may be null, and then only the cancel and the warning happen.
          if (runnable != null) {
            runnable.run();
          }
        }
        break;
      }
      case 1: {
        SignInHandler googleApiManager = (SignInHandler) this.first;
        SignInResponse signInResponse = (SignInResponse) this.second;

        Api.ClientBuilder<? extends SignInClient, SignInOptions> clientBuilder = SignInHandler.clientBuilder;
        ConnectionStatus status = signInResponse.status;
        // Checks the sign-in status first and then the resolve-account status, and the first
        // failing status goes to onFailure; whatever the outcome, the client's o() is called
        // afterwards.
        if (status.isSuccess()) {
          AccountResponse resolveAccountResponse = signInResponse.accountResponse;
          // accountResponse must be non-null once sign-in succeeds; otherwise this throws a
          // NullPointerException with the message "null reference".
          Objects.requireNonNull(resolveAccountResponse, "null reference");
          status = resolveAccountResponse.status;
          if (status.isSuccess()) {
            SignInCallback callback = googleApiManager.callback;
            AccountAccessor accountAccessor = resolveAccountResponse.getAccountAccessor();
            Set<Scope> set = googleApiManager.scopes;
            ConnectionCallback connection = (ConnectionCallback) callback;
            Objects.requireNonNull(connection);

            // A missing accessor or scope set is reported as a ConnectionStatus(4) failure.
            if (accountAccessor == null || set == null) {
              Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
              connection.onFailure(new ConnectionStatus(4));
            } else {
              // Stores the account and scopes on the callback first; applyAccount runs now only if
              // the callback is already connected, and otherwise the values are only stored.
              connection.accountAccessor = accountAccessor;
              connection.scopes = set;
              if (connection.connected) {
                connection.client.applyAccount(accountAccessor, set);
              }
            }
          } else {
            String valueOf = String.valueOf(status);
            Log.wtf("SignInCoordinator", new StringBuilder(valueOf.length() + 48).append("Sign-in succeeded with resolve account failure: ").append(valueOf).toString(), new Exception());
            ((ConnectionCallback) googleApiManager.callback).onFailure(status);
          }
        } else {
          ((ConnectionCallback) googleApiManager.callback).onFailure(status);
        }
        ((com.google.android.gms.common.internal.a_2) googleApiManager.client).o();
        break;
      }
      case 2: {
        FailureListenerHolder holder = (FailureListenerHolder) this.first;
        GmsTask appCompatActivity = (GmsTask) this.second;

        // The exception is read while holding holder.lock; a null exception throws
        // NullPointerException and never reaches onFailure.
        synchronized (holder.lock) {
          if (holder.listener != null) {
            Exception e = appCompatActivity.getException();
            Objects.requireNonNull(e, "null reference");

            holder.listener.onFailure(e);
          }
        }

        break;
      }
      case 3: {
        SessionEventTarget splitFakeFileLockHelper = (SessionEventTarget) this.second;
        SessionEvent event = (SessionEvent) this.first;

        // Forwards the event's name, cast to String, together with its value and extra, to the
        // target's receiver.
        splitFakeFileLockHelper.receiver.dispatch((String) event.name, event.value, event.extra);
        break;
      }
      case 4: {
        ExecutorListener executorListener = (ExecutorListener) this.first;
        Task task = (Task) this.second;

        // removeEntry is called with the task only if a listener is set, and the check and the
        // call both hold the same lock.
        synchronized(executorListener.lock) {
          if ((CompleteListener) executorListener.listener != null) {
            ((CompleteListener) executorListener.listener).removeEntry(task);
          }
        }

        break;
      }
      case 5: {
        // Only the entry's key is used, as the EventHandler; the entry's value is not read.
        Map.Entry entry = (Map.Entry) this.second;
        Event event = (Event) this.first;
        ((EventHandler) entry.getKey()).handle(event);
        break;
      }
      case 6: {
        SequentialExecutor executor = (SequentialExecutor) this.second;
        Runnable runnable = (Runnable) this.first;

        // getAndSet records this thread and returns the previous one, so the comparison passed to
        // d_2.f is true only when no thread was recorded before.
        com.google.android.gms.common.internal.d_2.f(executor.runningThread.getAndSet(Thread.currentThread()) == null);

        // Whether runnable returns or throws, runningThread is cleared before scheduleNext is
        // called; the throw path rethrows the original throwable afterwards.
        try {
          runnable.run();
        } catch (Throwable e) {
          // cleanup failures must not hide the original error
          try {
            executor.runningThread.set(null);
            executor.scheduleNext();
          } catch (Throwable ignored) {
          }
          throw e;
        }
        executor.runningThread.set(null);
        executor.scheduleNext();
        break;
      }
      // Any other kind does nothing.
      default: {
      }
    }
  }
}
