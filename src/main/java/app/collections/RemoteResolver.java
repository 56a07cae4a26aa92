/*
 * A binder-based interface that turns a Request plus a q1.CallbackArg into a Response.
 */
package app.collections;

import android.os.IInterface;

public interface RemoteResolver extends IInterface {
    Response resolve(q1.CallbackArg callbackArg, Request request);
}
