// Stand-in for Play Billing's BillingClient (outside code, renamed library; Play Billing is not
// served here). It answers unpaid: the catalogue and the recorded purchases hold only what a
// caller put there (addProduct, purchases), and a purchase flow ends without payment
// (USER_CANCELED). Answers arrive on the main looper, as the library's do.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.install.InstallationStore;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import jp.obririx.prospia.PurchaseResultHandler;

public final class BillingClient {
    private static final int OK = 0, SERVICE_DISCONNECTED = -1, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    public final List<ProductDetails> catalogue = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Puts a product in the catalogue: "inapp" with a one-time offer, "subs" with one offer of one phase. */
    public ProductDetails addProduct(String productType, String productId, String formattedPrice) {
        ProductDetails details = new ProductDetails(productId, productType);
        if (productType.equals("subs")) {
            SubscriptionOfferDetails offer = new SubscriptionOfferDetails(productId + ":offer");
            offer.pricingGroup.pricingPhases.add(new PricingPhase(formattedPrice));
            details.subscriptionOffers.add(offer);
        } else {
            details.oneTimePurchaseOffer = new ProductDetails.OneTimePurchaseOffer(productId + ":offer", formattedPrice);
        }
        catalogue.add(details);
        return details;
    }

    /**
     * Setup always succeeds here. Play Billing can report a failed setup, such as
     * BILLING_UNAVAILABLE.
     */
    public void startConnection(PurchaseResultHandler handler) {
        connected = true;
        main.post(() -> handler.onSetupFinished(result(OK)));
    }

    public void queryProductDetailsAsync(QueryProductRequest request, PurchaseResultHandler handler) {
        ArrayList<ProductDetails> found = new ArrayList<>();
        for (QueryProductBuilder product : request.productList) {
            for (ProductDetails details : catalogue) {
                if (details.productId.equals(product.productId) && details.productType.equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        main.post(() -> handler.onProductDetailsResponse(result(connected ? OK : SERVICE_DISCONNECTED), found));
    }

    public void queryPurchasesAsync(QueryPurchasesRequest request, InstallationStore store) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.productType.equals(request.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> store.onPurchasesResult(result(connected ? OK : SERVICE_DISCONNECTED), found));
    }

    /** Starts the flow; no payment can be made here, so the listener then hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(SERVICE_DISCONNECTED);
        }
        main.post(() -> listener.onPurchasesUpdated(result(USER_CANCELED), null));
        return result(OK);
    }

    public void acknowledgePurchase(Purchase purchase, PurchaseResultHandler handler) {
        boolean owned = connected && purchases.contains(purchase);
        main.post(() -> handler.onAcknowledgeResponse(result(owned ? OK : ITEM_NOT_OWNED)));
    }

    public void consumeAsync(Purchase purchase, PurchaseResultHandler handler) {
        boolean owned = connected && purchases.remove(purchase);
        main.post(() -> handler.onCompleteResponse(result(owned ? OK : ITEM_NOT_OWNED)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == OK ? "" : "response " + code);
    }
}
