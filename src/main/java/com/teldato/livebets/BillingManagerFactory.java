/*
 * Wraps the BillingManager constructor as one shared one-argument function. Each invoke call casts
 * its argument to Activity and builds a new manager. A null argument passes the cast and is
 * rejected by the constructor with IllegalArgumentException.
 */
package com.teldato.livebets;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

// Creates a BillingManager for the given activity.
public final class BillingManagerFactory extends FunctionReferenceImpl implements Function1 {
    public static final BillingManagerFactory INSTANCE;

    public BillingManagerFactory() {
        super(1, BillingManager.class, "<init>", "<init>(Landroid/app/Activity;)V", 0);
    }

    @Override
    public final Object invoke(Object p0) {
        Activity activity = (Activity) p0;

        return new BillingManager(activity);
    }

    static {
        INSTANCE = new BillingManagerFactory();
    }
}
