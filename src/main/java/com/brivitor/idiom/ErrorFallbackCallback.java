/*
 * Handles a failed task by printing the exception's stack trace and then running the fallback
 * Runnable given at construction.
 */
package com.brivitor.idiom;

import com.google.android.gms.tasks.OnFailureListener;

public class ErrorFallbackCallback implements OnFailureListener {

    public final Runnable fallback;

    public ErrorFallbackCallback(WebActivity activity, Runnable fallback) {
        this.fallback = fallback;
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        fallback.run();
    }

}
