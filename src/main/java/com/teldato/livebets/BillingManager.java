package com.teldato.livebets;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.n_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.g_2;
import com.google.android.gms.internal.play_billing.u3_2;
import com.google.android.gms.internal.play_billing.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.callback.CallbackDispatcher;
import app.callback.FragmentCallback;
import app.callback.ListenerAdapter;

import k1.c;
import k1.d_2;
import k1.e_2;
import k1.f_2;
import k1.k_2;
import k1.o_2;

import n7.h_2;

import app.callbacks.LazyValue;
import app.callbacks.RegisterResetAction;
import app.callbacks.UiUtils;

import v7.l;

/**
 * Handles in-app subscription billing, including the connection setup and the purchase flow.
 */
public final class BillingManager {
    public static final Companion companion = new Companion();

    // Cached product details, keyed by product id.
    public final HashMap<String, d_2> productDetailsCache = new HashMap<>();

    public final Activity activity;

    public k1.a_2 billingClient;

    public v7.a_2<h_2> onComplete;

    public String errorMessage;

    public String productId;

    public String purchaseToken;

    public l<? super Purchase, h_2> purchaseListener;

    /** Cached list of products. */
    public final ArrayList<e_2.b_2> products;

    public BillingManager(Activity _activity) {
        products = new ArrayList<>();
        // This must match a product added below. launchBillingFlow only looks up this id in
        // productDetailsCache.
        productId = "livebets_week";
        purchaseToken = "";

        // Both products are "subs", which keeps connect() past its same-product-type check.
        e_2.b_2.a_2 productBuilder = new e_2.b_2.a_2();
        productBuilder.a = "livebets_week";
        productBuilder.b = "subs";
        products.add(productBuilder.a());

        productBuilder = new e_2.b_2.a_2();
        productBuilder.a = "livebets_week_special";
        productBuilder.b = "subs";
        products.add(productBuilder.a());

        activity = _activity;

        n_2 clientParams = new n_2();
        FragmentCallback purchasesUpdatedListener = new FragmentCallback(4, this);

        //noinspection ConstantValue
        if (_activity == null)
            throw new IllegalArgumentException("Please provide a valid Context.");

        // The client needs a non-null activity, which the check above guarantees.
        billingClient = new k1.a_2(clientParams, _activity, purchasesUpdatedListener);

        // A connection starts only when the client is not already ready.
        if (!billingClient.A()) {
            Log.d("IAP: ", "BillingClient: Start connection...");
            connect();
        }
    }

    /**
     * Launches the billing flow for the current product.
     * @param onCompletion Completion callback kept for the purchase flow.
     * @param listener Callback kept for the resulting purchase.
     */
    public final void launchBillingFlow(RegisterResetAction onCompletion, l listener) {
        k1.a_2 client = billingClient;

        boolean ready = false;

        // A null or not-ready client skips the flow and falls through to the error message.
        if (client != null) {
            if (client.A())
                ready = true;
        }

        Activity act = activity;

        if (ready) {
            try {
                d_2 productDetails;
                List<d_2.c> offerDetails;
                String offerToken;
                HashMap<String, d_2> map = productDetailsCache;
                Object obj = map.get(this.productId);
                // Details for productId must already be cached by the product query in connect().
                // If they are missing, the NullPointerException is caught below.
                Objects.requireNonNull(obj);
                productDetails = (d_2) obj;
                offerDetails = productDetails.h;
                d_2.c offer;
                // Only the first offer's token is used. offerDetails must hold at least one entry,
                // because get(0) on an empty list throws IndexOutOfBoundsException, which the
                // catch below does not handle.
                offerToken = (offerDetails != null && (offer = offerDetails.get(0)) != null) ? offer.a : null;

                Objects.requireNonNull(offerToken);

                c.b_2.a_2 paramsBuilder = new c.b_2.a_2();
                paramsBuilder.a = productDetails;

                if (productDetails.a() != null) {
                    productDetails.a();

                    String offerdetails = productDetails.a().a;
                    if (offerdetails != null)
                        paramsBuilder.b = offerdetails;
                }

                // An empty token throws IllegalArgumentException, which the catch below does not
                // handle; only a null token was screened above.
                if (TextUtils.isEmpty(offerToken))
                    throw new IllegalArgumentException("offerToken can not be empty");

                // This overwrites any value set from productDetails.a(), so the offer token is
                // always what gets sent.
                paramsBuilder.b = offerToken;

                d_2 builderDetails = paramsBuilder.a;
                if (builderDetails == null)
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");

                List builderOffers = builderDetails.h;

                List productDetailsParamsList = y5.b_2.i(new c.b_2(paramsBuilder));
                c.a_2 flowBuilder = new c.a_2();
                flowBuilder.a = new ArrayList<>(productDetailsParamsList);

                c flowParams = flowBuilder.a();

                // Both callbacks are stored before the flow starts, so they are in place whenever
                // a purchase update arrives.
                this.purchaseListener = listener;

                onComplete = onCompletion;
                k1.a_2 flowClient = billingClient;
                Objects.requireNonNull(flowClient);

                flowClient.B(act, flowParams);
                return;
            }
            catch (NullPointerException ignore) {
            }
        }

        // This is reached when the client is not ready, or when a NullPointerException came from
        // missing details, token or client.
        UiUtils uiUtils = UiUtils.instance;
        String message = act.getString(R.string.err_fail3);
        UiUtils.showError(act, message);
    }

    // Connects the billing client to the Google Play service.
    public final void connect() {
        // When the setup is done, query the products and the purchases.
        k1.b_2 listener = new k1.b_2() {
            // Result of establishing a connection is handled here
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult) {
                // A code of 0 goes on to query products and purchases. Any other code only sets
                // errorMessage.
                if (billingResult.a == 0) {
                    // Query for available products
                    ArrayList<e_2.b_2> productList = products;

                    e_2.a_2 builder = new e_2.a_2();

                    if (productList == null || productList.isEmpty())
                        throw new IllegalArgumentException("Product list cannot be empty.");

                    // Check that all products have the same product type.
                    HashSet types = new HashSet();
                    // "play_pass_subs" entries are left out of the type check. Both products here
                    // are "subs", so the set holds one type.
                    for (e_2.b_2 product : productList) {
                        if (!"play_pass_subs".equals(product.b)) {
                            types.add(product.b);
                        }
                    }

                    if (types.size() > 1)
                        throw new IllegalArgumentException("All products should be of the same product type.");

                    builder.a = g_2.o(productList);
                    e_2 params = new e_2(builder);

                    k1.a_2 client = billingClient;
                    Objects.requireNonNull(client);

                    CallbackDispatcher productDetailsListener = new CallbackDispatcher(5, BillingManager.this);
                    com.android.billingclient.api.a_2 productResult;

                    // Each failure branch below still calls the listener, with an empty list, so
                    // the product callback fires on every path.
                    if (!client.A()) {
                        productResult = com.android.billingclient.api.b_2.h;
                        client.G(o_2.a(2, 7, productResult));
                        productDetailsListener.f(productResult, new ArrayList());
                    }
                    else if (!client.z) {
                        v.e("BillingClient", "Querying product details is not supported.");
                        productResult = com.android.billingclient.api.b_2.m;
                        client.G(o_2.a(20, 7, productResult));
                        productDetailsListener.f(productResult, new ArrayList());
                    }
                    else {
                        // The query waits 30000 ms, which is 30 seconds.
                        long timeout = 30000L;
                        k1.g_2 callable = new k1.g_2(client, params, productDetailsListener);
                        k1.h_2 runnable = new k1.h_2(client, 0, productDetailsListener);

                        // A null from F() means the task was not started. The result depends on
                        // client.k: 0 or 3 gives b_2.h, and anything else gives b_2.f.
                        if (client.F(callable, timeout, runnable, client.C()) == null) {
                            productResult = (client.k != 0 && client.k != 3) ? com.android.billingclient.api.b_2.f : com.android.billingclient.api.b_2.h;
                            client.G(o_2.a(25, 7, productResult));

                            ArrayList arrayList = new ArrayList();
                            productDetailsListener.f(productResult, arrayList);
                        }
                    }

                    // Fetch purchases
                    final int RC_PURCHASE = 50;
                    k1.a_2 purchaseClient = billingClient;

                    Objects.requireNonNull(purchaseClient);
                    ListenerAdapter purchasesListener = new ListenerAdapter(4, BillingManager.this);
                    com.android.billingclient.api.a_2 purchaseResult;

                    if (!purchaseClient.A()) {
                        purchaseResult = com.android.billingclient.api.b_2.h;
                        // RC_PURCHASE - 48 is 2.
                        purchaseClient.G(o_2.a(RC_PURCHASE - 48, 9, purchaseResult));
                        purchasesListener.b(purchaseResult, com.google.android.gms.internal.play_billing.l.o);
                    }
                    else if (TextUtils.isEmpty("subs")) {
                        v.e("BillingClient", "Please provide a valid product type.");
                        purchaseResult = com.android.billingclient.api.b_2.d;
                        purchaseClient.G(o_2.a(RC_PURCHASE, 9, purchaseResult));
                        purchasesListener.b(purchaseResult, com.google.android.gms.internal.play_billing.l.o);
                    }
                    else {
                        String productType = "subs";
                        k_2 callable = new k_2(purchaseClient, productType, purchasesListener, 0);
                        f_2 runnable = new f_2(purchaseClient, 0, purchasesListener);
                        // This uses the same 30-second timeout as the product query. A null return
                        // reports an empty purchase list, just as the branches above do.
                        if (purchaseClient.F(callable, 30000L, runnable, purchaseClient.C()) == null) {
                            purchaseResult = (purchaseClient.k != 0 && purchaseClient.k != 3) ? com.android.billingclient.api.b_2.f : com.android.billingclient.api.b_2.h;
                            purchaseClient.G(o_2.a(25, 9, purchaseResult));
                            purchasesListener.b(purchaseResult, com.google.android.gms.internal.play_billing.l.o);
                        }
                    }

                } else {
                    // Error occurred while setting up the connection.
                    errorMessage = "";
                }

                Log.d("IAP: onBillingSetupFinished ", String.valueOf(errorMessage));
            }

            // Handle when the service is disconnected by the Google Play Store
            @Override
            public void b() {
                Log.d("IAP: ", "onBillingServiceDisconnected: ");
            }
        };

        k1.a_2 client = billingClient;
        Objects.requireNonNull(client);

        // When already connected, the listener gets an OK result at once, so products and
        // purchases are queried again.
        if (client.A()) {
            // The client is already connected, so no new connection is made
            v.d("BillingClient", "Service connection is valid. No need to re-initialize.");

            com.android.billingclient.api.a_2 okResult = com.android.billingclient.api.b_2.g;

            client.H(o_2.b(6));

            listener.a(okResult);

        } else {
            com.android.billingclient.api.a_2 billingResult;
            int responseCode = 1;
            u3_2 errorResult;

            // This value is set at the start of a bind below, so a second connect() made during
            // that bind ends up here.
            if (client.k == 1) {
                v.e("BillingClient", "Client is already in the process of connecting to billing service.");

                billingResult = com.android.billingclient.api.b_2.c;

                responseCode = 37;
                errorResult = o_2.a(responseCode, 6, billingResult);

            } else if (client.k != 3) {
                // This is set before binding, so that overlapping calls take the branch above.
                client.k = 1;
                v.d("BillingClient", "Starting in-app billing setup.");
                client.r = new k1.n_2(client, listener);

                Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // The intent is limited to the Play Store package; only its billing service can
                // match.
                bindIntent.setPackage("com.android.vending");

                List<ResolveInfo> services = client.o.getPackageManager().queryIntentServices(bindIntent, 0);

                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;

                    if (serviceInfo != null) {
                        // Store important fields of the service info in local variables.
                        String playBillingPackageName = serviceInfo.packageName;
                        String name = serviceInfo.name;

                        // The resolved service must belong to com.android.vending and have a class
                        // name; otherwise the result is code 40.
                        if ("com.android.vending".equals(playBillingPackageName) && name != null) {
                            ComponentName component = new ComponentName(playBillingPackageName, name);
                            Intent serviceIntent = new Intent(bindIntent);
                            serviceIntent.setComponent(component);
                            serviceIntent.putExtra("playBillingLibraryVersion", client.l);

                            // Flag 1 is Context.BIND_AUTO_CREATE. On success this returns without
                            // calling the listener here.
                            if (client.o.bindService(serviceIntent, client.r, 1)) {
                                v.d("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            v.e("BillingClient", "Connection to Billing service is blocked.");

                            responseCode = 39;
                        } else {
                            v.e("BillingClient", "The device doesn't have valid Play Store.");

                            responseCode = 40;
                        }
                    }
                } else {
                    // Code 41 means no service resolved. If a service resolved but its serviceInfo
                    // is null, responseCode stays 1.
                    responseCode = 41;
                }

                // This is reset to 0 on every failed bind, so a later connect() can try again.
                client.k = 0;
                v.d("BillingClient", "Billing service unavailable on device.");

                billingResult = com.android.billingclient.api.b_2.b;
                errorResult = o_2.a(responseCode, 6, billingResult);

            } else {
                v.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");

                billingResult = com.android.billingclient.api.b_2.h;
                responseCode = 38;
                errorResult = o_2.a(responseCode, 6, billingResult);
            }
            // Every path that is not bound both records the result through G() and reports it to
            // the listener.
            client.G(errorResult);
            listener.a(billingResult);
        }
    }

    // Companion object that creates instances through BillingManagerFactory.
    public static final class Companion extends LazyValue<BillingManager, Activity> {

        public Companion() {
            super(BillingManagerFactory.INSTANCE);
        }
    }
}
