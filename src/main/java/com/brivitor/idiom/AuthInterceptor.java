package com.brivitor.idiom;

import android.content.Context;

import java.io.IOException;

public class AuthInterceptor implements k4.u_2 {
    public final Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public k4.e0_2 a(k4.u_2.a_2 chain) throws IOException {
        o4.f_2 internalChain = (o4.f_2)chain;
        k4.a0_2 r = internalChain.e;

        k4.a0_2.a_2 builder = new k4.a0_2.a_2(r);
        SubscriptionChecker checker = SubscriptionChecker.instance;
        if (checker.isSubscriptionActive()) {
            String token = "Bearer " + checker.getToken();
            builder.c.a("Authorization", token);
        }

        q3.a_2 analytics = q3.a_2.g(this.context);
        String userId = analytics.g.l().f();
        builder.c.a("X-Anonymous-ID", userId);

        return internalChain.b(builder.a(), internalChain.b_4, internalChain.c);
    }
}
