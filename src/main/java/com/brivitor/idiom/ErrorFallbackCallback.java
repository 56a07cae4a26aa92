package com.brivitor.idiom;

public class ErrorFallbackCallback implements a2.c_2 {

    public final Runnable fallback;

    public ErrorFallbackCallback(WebActivity activity, Runnable fallback) {
        this.fallback = fallback;
    }

    /**
     * Every error is printed and then the fallback runs; the activity argument is not kept.
     */
    @Override
    public void a(Exception e) {
        e.printStackTrace();
        fallback.run();
    }

}
