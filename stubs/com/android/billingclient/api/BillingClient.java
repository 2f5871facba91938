package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play Billing client (not served here) and the store behind it. The store
 * answers unpaid: a purchase flow ends USER_CANCELED, unless a test has called
 * acceptPaymentForTest for that product, which pays its next flow. Owned products are kept in the
 * app's preferences, as the store account keeps them. Answers come on the main thread.
 */
public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Set<String> payable = new HashSet<>();

    private final SharedPreferences owned;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getSharedPreferences("com.android.billingclient", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static void acceptPaymentForTest(String sku) {
        payable.add(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // This stub always reports OK and never calls onBillingServiceDisconnected; the Play
        // Billing library can report setup failures and lost connections.
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * skuType is ignored and every owned product is returned, whereas the Play Billing library
     * lists only purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned.getAll().keySet()) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        if (payable.remove(sku)) {
            owned.edit().putBoolean(sku, true).apply();
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(sku));
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        } else {
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        }
        return BillingResponse.OK;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
