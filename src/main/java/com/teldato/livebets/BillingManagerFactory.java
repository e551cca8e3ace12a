package com.teldato.livebets;

import android.app.Activity;

import v7.l;

import w7.g_2;

// Creates a BillingManager for the given activity.
public final class BillingManagerFactory extends g_2 implements l {
    public static final BillingManagerFactory INSTANCE;

    public BillingManagerFactory() {
        super(1);
    }

    @Override
    public final Object b(Object p0) {
        Activity activity = (Activity) p0;

        // Each call builds a new BillingManager. A non-Activity argument fails the cast.
        return new BillingManager(activity);
    }

    static {
        INSTANCE = new BillingManagerFactory();
    }
}
