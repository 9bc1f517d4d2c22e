/*
 * Drives BillingManager through BerettaJNI's billing calls against the BillingClient the manager
 * holds, whose products and purchases each test fills in, and reads the outcome from the manager's
 * fields: itemListStatus, purchaseState, errorCode and the product and purchase lists. Replies are
 * delivered through the main looper, so each call is followed by an idle before assertions, except
 * where a refusal happens at once.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import billing.BillingClient;
import billing.BillingResult;
import billing.PricingPhase;
import billing.ProductDetails;
import billing.SubscriptionOfferDetails;

import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private BerettaJNI jni;
    private BillingManager manager;
    private BillingClient client;

    @Before
    public void setUp() {
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        // The start opens the billing connection; idling lets it finish so manager.connected is
        // true before any test runs.
        idle();
        manager = BillingManager.instance;
        client = manager.billingClient;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers every id, then requests the list for the type; the idle delivers the reply before
     * the caller asserts.
     */
    private void loadItems(ProductType type, String... ids) {
        for (String id : ids) {
            jni.BillingAddProductId(id);
        }
        jni.BillingRequestItemList(type);
        idle();
    }

    @Test
    public void connectListPriceAndBuyEndingUnpaid() {
        assertTrue(manager.connected);
        client.addProduct("inapp", "gem100", "¥120");
        client.addProduct("inapp", "gem500", "¥480");
        loadItems(ProductType.Inapp, "gem100", "gem500");
        assertEquals(2, manager.itemListStatus);
        assertEquals(2, manager.productDetails.size());
        assertEquals("¥480", jni.BillingGetItemPrice("gem500", ProductType.Inapp));

        // purchaseState is 2 while the flow is under way; after the idle it is 4 with errorCode
        // 21, the code the response mapping gives for response 1.
        jni.BillingBuyProduct(ProductType.Inapp, "gem100");
        assertEquals(2, manager.purchaseState);
        idle();
        assertEquals(4, manager.purchaseState);
        assertEquals(21, manager.errorCode);
    }

    @Test
    public void recordedPurchasesAreResumedAcknowledgedAndCompleted() {
        client.purchases.add(new Purchase("inapp", "gem100", Purchase.PurchaseState.PURCHASED));
        client.purchases.add(new Purchase("inapp", "gem500", Purchase.PurchaseState.PURCHASED));
        client.purchases.add(new Purchase("subs", "monthly", Purchase.PurchaseState.PURCHASED));
        // The subs purchase is left out because the resume asks for Inapp, so two purchases are
        // resumed.
        jni.BillingResumePurchasedTransaction(ProductType.Inapp);
        idle();
        assertEquals(2, manager.itemListStatus);
        assertEquals(2, manager.resumedPurchases.size());

        jni.BillingAcknowledgePurchasedTransaction();
        idle();
        assertEquals(2, manager.itemListStatus);
        // After acknowledging, gem500 heads the resumed list; completing then empties it.
        assertEquals("gem500", ((Purchase) manager.resumedPurchases.get(0)).a());
        jni.BillingCompletePurchasedTransaction();
        idle();
        assertEquals(2, manager.itemListStatus);
        assertTrue(manager.resumedPurchases.isEmpty());

        // the completed (consumed) purchase is gone; the acknowledged one is still owned
        jni.BillingResumePurchasedTransaction(ProductType.Inapp);
        idle();
        assertEquals(1, manager.resumedPurchases.size());
        assertEquals("gem100", ((Purchase) manager.resumedPurchases.get(0)).a());
    }

    @Test
    public void buyIsRefusedWhilePendingAndForAnIdNotLoaded() {
        client.addProduct("inapp", "gem100", "¥120");
        loadItems(ProductType.Inapp, "gem100");
        // gem999 was never loaded, so the buy is refused at once, with no idle, as purchaseState 4
        // and errorCode 7.
        jni.BillingBuyProduct(ProductType.Inapp, "gem999");
        assertEquals(4, manager.purchaseState);
        assertEquals(7, manager.errorCode);

        client.purchases.add(new Purchase("inapp", "gem100", Purchase.PurchaseState.PENDING));
        jni.BillingResumePurchasedTransaction(ProductType.Inapp);
        idle();
        assertEquals(1, manager.pendingPurchases.size());
        // A pending gem100 purchase makes a new buy of it end as purchaseState 7.
        jni.BillingBuyProduct(ProductType.Inapp, "gem100");
        assertEquals(7, manager.purchaseState);
    }

    @Test
    public void aListMissingAnAskedProductIsRejected() {
        client.addProduct("inapp", "gem100", "¥120");
        // gem999 is asked for but the client has no such product, so the whole list is rejected
        // with status 3 and even gem100 has no price.
        loadItems(ProductType.Inapp, "gem100", "gem999");
        assertEquals(3, manager.itemListStatus);
        assertEquals(7, manager.errorCode);
        assertEquals(null, jni.BillingGetItemPrice("gem100", ProductType.Inapp));
    }

    @Test
    public void subscriptionPriceIsTheLastPhaseOfTheLastOffer() {
        // The price passed to addProduct is not used for a subscription: with phases ¥0 then ¥300
        // in the one offer, the reported price is ¥300.
        ProductDetails details = client.addProduct("subs", "monthly", "¥100");
        SubscriptionOfferDetails offer = new SubscriptionOfferDetails("monthly:intro");
        offer.pricingGroup.pricingPhases.add(new PricingPhase("¥0"));
        offer.pricingGroup.pricingPhases.add(new PricingPhase("¥300"));
        details.subscriptionOffers.add(offer);
        loadItems(ProductType.Subs, "monthly");
        assertEquals("¥300", jni.BillingGetItemPrice("monthly", ProductType.Subs));
    }

    @Test
    public void everyResponseCodeMapsToItsErrorCode() {
        // Pairs of response code and the errorCode mapErrorCode must set, e.g. -3 gives 19 and 12
        // gives 1; the assertion message names the failing response.
        int[][] codes = {{-3, 19}, {-2, 12}, {-1, 18}, {0, 17}, {1, 21}, {2, 20}, {3, 9}, {4, 15}, {5, 10},
                {6, 11}, {7, 13}, {8, 14}, {12, 1}};
        for (int[] code : codes) {
            manager.mapErrorCode(new BillingResult(code[0], ""));
            assertEquals("response " + code[0], code[1], manager.errorCode);
        }
    }
}
