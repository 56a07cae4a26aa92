/*
 * Adds headers to every outgoing OkHttp request before handing it down the chain. A bearer token
 * from the shared SubscriptionChecker is attached only while the subscription has not expired. The
 * Segment anonymous ID is always attached, so SubscriptionChecker.instance must be assigned before
 * the first request is sent.
 */
package com.brivitor.idiom;

import android.content.Context;

import com.segment.analytics.Analytics;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    public final Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Interceptor.Chain internalChain = chain;
        Request r = internalChain.request();

        Request.Builder builder = r.newBuilder();
        SubscriptionChecker checker = SubscriptionChecker.instance;
        if (checker.isSubscriptionActive()) {
            String token = "Bearer " + checker.getToken();
            builder.addHeader("Authorization", token);
        }

        Analytics analytics = Analytics.with(this.context);
        String userId = analytics.getAnalyticsContext().traits().anonymousId();
        builder.addHeader("X-Anonymous-ID", userId);

        // The incoming request is not changed; only the rebuilt copy carrying the extra headers is
        // sent on.
        return internalChain.proceed(builder.build());
    }
}
