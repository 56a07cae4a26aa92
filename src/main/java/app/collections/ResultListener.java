/*
 * Callback interface that takes one Result per onResult call and returns nothing.
 */
package app.collections;

import a1.Result;

public interface ResultListener {
    void onResult(Result result);
}
