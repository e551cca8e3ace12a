package com.teldato.livebets;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.callback.CallbackDispatcher;
import app.callback.FragmentCallback;
import app.callback.ListenerAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import app.callbacks.LazyValue;
import app.callbacks.UiUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Handles in-app subscription billing, including the connection setup and the purchase flow.
 */
public final class BillingManager {
    public static final Companion INSTANCE = new Companion();

    // Cached product details, keyed by product id.
    public final HashMap<String, ProductDetails> productDetailsCache = new HashMap<>();

    public final Activity activity;

    public BillingClient billingClient;

    public Function0<Unit> onComplete;

    public String errorMessage;

    public String subscriptionId;

    public String purchaseToken;

    public Function1<? super Purchase, Unit> purchaseListener;

    /** Cached list of products. */
    public final ArrayList<QueryProductDetailsParams.Product> products;

    public BillingManager(Activity _activity) {
        products = new ArrayList<>();
        // This must match a product added below. launchBillingFlow only looks up this id in
        // productDetailsCache.
        subscriptionId = "livebets_week";
        purchaseToken = "";

        // Both products are "subs", which keeps connect() past its same-product-type check.
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId("livebets_week").setProductType("subs").build());
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId("livebets_week_special").setProductType("subs").build());

        activity = _activity;

        FragmentCallback purchasesUpdatedListener = new FragmentCallback(4, this);

        //noinspection ConstantValue
        if (_activity == null)
            throw new IllegalArgumentException("Please provide a valid Context.");

        // The client needs a non-null activity, which the check above guarantees.
        billingClient = BillingClient.newBuilder(_activity).setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

        // A connection starts only when the client is not already ready.
        if (!billingClient.isReady()) {
            Log.d("IAP: ", "BillingClient: Start connection...");
            connect();
        }
    }

    /**
     * Launches the billing flow for the current product.
     * @param onCompletion Completion callback kept for the purchase flow.
     * @param listener Callback kept for the resulting purchase.
     */
    public final void launchBillingFlow(Function0<Unit> onCompletion, Function1<? super Purchase, Unit> listener) {
        BillingClient client = billingClient;

        boolean ready = false;

        // A null or not-ready client skips the flow and falls through to the error message.
        if (client != null) {
            if (client.isReady())
                ready = true;
        }

        Activity act = activity;

        if (ready) {
            try {
                ProductDetails productDetails;
                List<ProductDetails.SubscriptionOfferDetails> offerDetails;
                String offerToken;
                HashMap<String, ProductDetails> map = productDetailsCache;
                Object obj = map.get(this.subscriptionId);
                // Details for subscriptionId must already be cached by the product query in connect().
                // If they are missing, the NullPointerException is caught below.
                Objects.requireNonNull(obj);
                productDetails = (ProductDetails) obj;
                offerDetails = productDetails.getSubscriptionOfferDetails();
                ProductDetails.SubscriptionOfferDetails offer;
                // Only the first offer's token is used. offerDetails must hold at least one entry,
                // because get(0) on an empty list throws IndexOutOfBoundsException, which the
                // catch below does not handle.
                offerToken = (offerDetails != null && (offer = offerDetails.get(0)) != null) ? offer.getOfferToken() : null;

                Objects.requireNonNull(offerToken);

                // An empty token throws IllegalArgumentException, which the catch below does not
                // handle; only a null token was screened above.
                if (TextUtils.isEmpty(offerToken))
                    throw new IllegalArgumentException("offerToken can not be empty");

                BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails).setOfferToken(offerToken).build();
                List productDetailsParamsList = CollectionsKt.listOf(productParams);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                // Both callbacks are stored before the flow starts, so they are in place whenever
                // a purchase update arrives.
                this.purchaseListener = listener;

                onComplete = onCompletion;
                BillingClient flowClient = billingClient;
                Objects.requireNonNull(flowClient);

                flowClient.launchBillingFlow(act, flowParams);
                return;
            }
            catch (NullPointerException ignore) {
            }
        }

        // This is reached when the client is not ready, or when a NullPointerException came from
        // missing details, token or client.
        String message = act.getString(R.string.err_fail3);
        UiUtils.showError(act, message);
    }

    // Connects the billing client to the Google Play service.
    public final void connect() {
        // When the setup is done, query the products and the purchases.
        BillingClientStateListener listener = new BillingClientStateListener() {
            // Result of establishing a connection is handled here
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A code of 0 goes on to query products and purchases. Any other code only sets
                // errorMessage.
                if (billingResult.getResponseCode() == 0) {
                    // Query for available products
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                    billingClient.queryProductDetailsAsync(params, new CallbackDispatcher(5, BillingManager.this));

                    // Fetch purchases
                    QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
                    billingClient.queryPurchasesAsync(purchasesParams, new ListenerAdapter(4, BillingManager.this));
                } else {
                    // Error occurred while setting up the connection.
                    errorMessage = "";
                }

                Log.d("IAP: onBillingSetupFinished ", String.valueOf(errorMessage));
            }

            // Handle when the service is disconnected by the Google Play Store
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("IAP: ", "onBillingServiceDisconnected: ");
            }
        };

        BillingClient client = billingClient;
        Objects.requireNonNull(client);

        // When already connected, the listener gets an OK result at once, so products and
        // purchases are queried again.
        client.startConnection(listener);
    }

    // Companion object that creates instances through BillingManagerFactory.
    public static final class Companion extends LazyValue<BillingManager, Activity> {

        public Companion() {
            super();
        }
    }

    /** The one shared instance, created for the first activity that asks. */
    public static BillingManager getInstance(Activity activity) {
        return INSTANCE.getValue(activity);
    }
}
