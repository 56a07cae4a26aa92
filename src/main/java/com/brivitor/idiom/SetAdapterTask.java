/*
 * Runs on the UI thread to wrap the loader's groups in a new ReviewAdapter and set it on the
 * loader's RecyclerView.
 */
package com.brivitor.idiom;

import java.util.ArrayList;

public class SetAdapterTask implements Runnable {
    public final ReviewLoader loader;
    public final ArrayList groups;

    public SetAdapterTask(ReviewLoader loader, ArrayList groups) {
        this.loader = loader;
        this.groups = groups;
    }

    @Override
    public void run() {
        loader.view.setAdapter(new ReviewActivity.ReviewAdapter(loader.context, groups));
    }
}
