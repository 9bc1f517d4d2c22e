/*
 * Wraps a billing client for buying products, listing product details and restoring, acknowledging
 * or consuming past purchases. Results come back through integer status fields, not return values.
 * Each request method resets its status, checks client, connection and item type, and then either
 * fails at once with errorCode and statusMessage set or starts a client call. That call completes
 * in PurchaseResultHandler, InstallationStore or onPurchasesUpdated. Purchases in state 1 collect
 * in resumedPurchases and those in state 2 in pendingPurchases, and either list being non-empty
 * blocks buyProduct.
 */
package jp.obririx.prospia;

import android.app.Activity;

import app.install.InstallationStore;

import billing.BillingClient;
import billing.BillingFlowBuilder;
import billing.BillingFlowParams;
import billing.BillingResult;
import billing.PricingPhase;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.PurchasesUpdatedListener;
import billing.QueryProductBuilder;
import billing.QueryProductRequest;
import billing.QueryPurchasesRequest;
import billing.SubscriptionOfferDetails;
import pricing.PricingPhases;
import query.BuilderTag;
import query.QueryRequestBuilder;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class BillingManager implements PurchasesUpdatedListener {
    public static BillingManager instance;
    public Activity activity = null;
    public BillingClient billingClient = null;

    /**
     * Every request method fails with errorCode 3 while this is false.
     */
    public boolean connected = false;

    /**
     * Set to 1 when a list, restore, acknowledge or consume call starts, to 3 when it fails at
     * once, and to 2 when requestItemList has no product ids.
     */
    public int itemListStatus = 1;
    public ArrayList productIds = null;
    public ArrayList detailList = null;
    public List productDetails = null;
    /**
     * Maps a product id to its index in productDetails; buyProduct and getItemPrice look products
     * up only through it.
     */
    public HashMap productIndexMap = null;
    public ArrayList itemCache = null;
    public HashMap detailCache = null;
    /**
     * Set to 2 when buyProduct starts, 7 when earlier purchases are outstanding and 4 on failure;
     * onPurchasesUpdated then sets 3 or 6 depending on whether pending purchases remain.
     */
    public int purchaseState = 1;
    /**
     * Reset to 1 at the start of each call; other values come from fixed failure paths or from
     * mapErrorCode.
     */
    public int errorCode = 1;
    public ArrayList resumedPurchases = null;
    public String pendingRequestInfo = null;
    public ArrayList pendingPurchases = null;
    public String statusMessage = null;

    public BillingManager(Activity activity) {
        this.activity = activity;

        productIds = new ArrayList();
        detailList = new ArrayList();
        productDetails = new ArrayList();
        productIndexMap = new HashMap();
        itemCache = new ArrayList();
        detailCache = new HashMap();
        resumedPurchases = new ArrayList();
        pendingPurchases = new ArrayList();
    }

    public final void addPurchase(Purchase purchase) {
        for (int i = 0; i < pendingPurchases.size(); i++) {
            // Duplicates are found by comparing a() values, so a second purchase with the same a()
            // is ignored.
            if (Objects.equals(((Purchase) pendingPurchases.get(i)).a(), purchase.a())) {
                return;
            }
        }
        pendingPurchases.add(purchase);
    }

    public final void buyProduct(ProductType itemType, String productId) {
        try {
            purchaseState = 2;
            errorCode = 1;

            // Any resumed or pending purchase that is still unprocessed refuses the new buy with
            // state 7 and leaves errorCode at 1.
            if (resumedPurchases.isEmpty() == false) {
                purchaseState = 7;
                return;
            }
            if (pendingPurchases.isEmpty() == false) {
                purchaseState = 7;
                return;
            }
            // Early failures set purchaseState 4 and return; a null client leaves statusMessage
            // unchanged.
            if (billingClient == null) {
                errorCode = 5;
                purchaseState = 4;
                return;
            }
            if (connected == false) {
                statusMessage = "Failed: [buyAsync] connect";
                errorCode = 3;
                purchaseState = 4;
                return;
            }

            Integer index = (Integer) productIndexMap.get(productId);
            if (index == null) {
                statusMessage = "Failed: [buyAsync] exists productId";
                errorCode = 7;
                purchaseState = 4;
                return;
            }
            ProductDetails details = (ProductDetails) productDetails.get(index.intValue());
            ArrayList params = new ArrayList();
            // ordinal 1: one-time product, ordinal 2: subscription
            int ordinal = itemType.ordinal();
            if (ordinal == 1) {
                com.google.android.gms.internal.measurement.y_2 builder = new com.google.android.gms.internal.measurement.y_2((android.support.v4.media.ValdelixUtils) null);
                builder.c = details;
                if (details.getOneTimePurchaseOffer() != null) {
                    builder.d = details.getOneTimePurchaseOffer().offerToken;
                }
                zzx.zzc((ProductDetails) builder.c, "ProductDetails is required for constructing ProductDetailsParams.");
                zzx.zzc((String) builder.d, "offerToken is required for constructing ProductDetailsParams.");
                params.add(new ProductDetailsParams(builder));
            } else if (ordinal == 2) {
                // Subscriptions use the first offer's token, which replaces any one-time token set
                // just above; an empty offer list throws on get(0) and lands in the catch.
                String offerToken = ((SubscriptionOfferDetails) details.subscriptionOffers.get(0)).offerToken;
                com.google.android.gms.internal.measurement.y_2 builder = new com.google.android.gms.internal.measurement.y_2((android.support.v4.media.ValdelixUtils) null);
                builder.c = details;
                if (details.getOneTimePurchaseOffer() != null) {
                    builder.d = details.getOneTimePurchaseOffer().offerToken;
                }
                builder.d = offerToken;
                zzx.zzc((ProductDetails) builder.c, "ProductDetails is required for constructing ProductDetailsParams.");
                zzx.zzc((String) builder.d, "offerToken is required for constructing ProductDetailsParams.");
                params.add(new ProductDetailsParams(builder));
            } else {
                statusMessage = "Failed: [buyAsync] itemType failed";
                errorCode = 6;
                purchaseState = 4;
                return;
            }
            BillingFlowParams flowParams;
            // The account id is attached only when pendingRequestInfo is set.
            if (pendingRequestInfo == null) {
                BillingFlowBuilder builder2 = new BillingFlowBuilder();
                builder2.productDetailsParamsList = new ArrayList(params);
                flowParams = builder2.build();
            } else {
                BillingFlowBuilder builder2 = new BillingFlowBuilder();
                builder2.productDetailsParamsList = new ArrayList(params);
                builder2.obfuscatedAccountId = pendingRequestInfo;
                flowParams = builder2.build();
            }
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            // A nonzero response sets state 4; mapErrorCode then runs for every result, so a
            // successful launch leaves errorCode at 17, not 1.
            if (result.responseCode != 0) {
                statusMessage = "Failed: [buyAsync] " + result.debugMessage;
                purchaseState = 4;
            }
            mapErrorCode(result);
        } catch (Exception e) {
            e.toString();
            statusMessage = "Failed: [buyAsync] " + e.toString();
            errorCode = 4;
            purchaseState = 4;
        }
    }

    public final String getItemPrice(String productId, ProductType itemType) {
        // Unknown ids give null.
        Integer index = (Integer) productIndexMap.get(productId);
        if (index == null) {
            return null;
        }
        ProductDetails details = (ProductDetails) productDetails.get(index.intValue());
        int ordinal = itemType.ordinal();
        if (ordinal == 1) {
            return details.getOneTimePurchaseOffer().formattedPrice;
        }
        // For subscriptions, the price is from the last offer and that offer's last pricing phase;
        // for offers [trial, base] with base phases [intro, regular], the regular price is
        // returned.
        if (ordinal == 2) {
            if (details.subscriptionOffers.size() > 0) {
                List offers = details.subscriptionOffers;
                SubscriptionOfferDetails offerDetails
                        = (SubscriptionOfferDetails) offers.get(offers.size() - 1);
                if (offerDetails.pricingGroup.pricingPhases.size() > 0) {
                    PricingPhases phases = offerDetails.pricingGroup;
                    Integer index2 = phases.pricingPhases.size() - 1;
                    return ((PricingPhase) phases.pricingPhases.get(index2)).formattedPrice;
                }
            }
            return null;
        }
        // Only item types other than 1 and 2 get here, and only this path sets statusMessage.
        statusMessage = "Failed: [getItemPriceString] ItemType invalid";
        return null;
    }

    public final void onPurchasesUpdated(BillingResult result, List purchases) {
        // errorCode is reset on every update; only the failure paths below change it again.
        errorCode = 1;
        if (result.responseCode == 0) {
            if (purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    // State 1 moves a purchase out of pending and into resumed; state 2 adds it to
                    // pending unless one with the same a() is already there.
                    if (purchase.b() == 1) {
                        removePurchase(purchase.a());
                        resumedPurchases.add(purchase);
                    } else if (purchase.b() == 2) {
                        addPurchase(purchase);
                    }
                }
                // The buy outcome is settled only while a buy is in progress (state 2): 3 with no
                // pending purchases, 6 otherwise; other updates only change the lists.
                if (purchaseState == 2) {
                    if (pendingPurchases.isEmpty()) {
                        purchaseState = 3;
                    } else {
                        purchaseState = 6;
                    }
                }
            } else if (purchaseState == 2) {
                statusMessage = "Failed: [onPurchasesUpdated] purchases null";
                errorCode = 8;
                purchaseState = 4;
            }
            return;
        }
        // Any nonzero response sets state 4, whether or not a buy was in progress.
        statusMessage = "Failed: [onPurchasesUpdated] code:" + result.responseCode + ":" + result.debugMessage;
        mapErrorCode(result);
        purchaseState = 4;

    }

    public final void removePurchase(String productId) {
        // Only the first pending purchase whose a() matches is removed; if none match, nothing
        // changes.
        int index = -1;
        for (int i = 0; i < pendingPurchases.size(); i++) {
            if (Objects.equals(((Purchase) pendingPurchases.get(i)).a(), productId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            pendingPurchases.remove(index);
        }
    }

    public final void requestItemList(ProductType itemType) {
        try {
            itemListStatus = 1;
            errorCode = 1;
            if (billingClient == null) {
                statusMessage = "Failed: [requestItemListAsync] billingClient null";
                errorCode = 5;
                itemListStatus = 3;
            } else if (connected == false) {
                statusMessage = "Failed: [requestItemListAsync] connect";
                errorCode = 3;
                itemListStatus = 3;
            } else if (productIds.isEmpty()) {
                productDetails.clear();
                productIndexMap.clear();
                itemCache.clear();
                detailCache.clear();
                itemListStatus = 2;
                return;
            } else {
                String stype;
                int ordinal = itemType.ordinal();
                if (ordinal == 1) {
                    stype = "inapp";
                } else if (ordinal == 2) {
                    stype = "subs";
                } else {
                    statusMessage = "Failed: [requestItemListAsync] ItemType invalid";
                    errorCode = 6;
                    itemListStatus = 3;
                    return;
                }
                ArrayList queryProducts = new ArrayList();
                // Builds one query entry per id, all with the same product type; the reply is
                // handled by PurchaseResultHandler.
                for (Object str : productIds) {
                    QueryProductBuilder builder = new QueryProductBuilder(0);
                    builder.productId = (String) str;
                    builder.productType = stype;
                    queryProducts.add(builder.build());
                }
                QueryRequestBuilder builder2 = new QueryRequestBuilder((BuilderTag) null);
                builder2.setProductList(queryProducts);
                QueryProductRequest query = new QueryProductRequest(builder2);
                billingClient.queryProductDetailsAsync(query, new PurchaseResultHandler(this));
            }
        } catch (Exception e) {
            // Unlike buyProduct, a thrown exception here leaves errorCode at 1.
            e.toString();
            statusMessage = "Failed: [requestItemListAsync] " + e.toString();
            itemListStatus = 3;
        }
    }

    public final void resumePurchasedTransaction(ProductType itemType) {
        try {
            itemListStatus = 1;
            errorCode = 1;
            if (resumedPurchases == null) {
                resumedPurchases = new ArrayList();
            } else {
                // Earlier entries are dropped before the query whose result InstallationStore
                // handles.
                resumedPurchases.clear();
            }
            if (billingClient == null) {
                errorCode = 5;
                itemListStatus = 3;
            } else if (connected == false) {
                statusMessage = "Failed: [resumePurchasedTransactionAsync] connect";
                errorCode = 3;
                itemListStatus = 3;

            } else if ((itemType.ordinal() != 1)
                    && (itemType.ordinal() != 2)) {
                statusMessage = "Failed: [resumePurchasedTransactionAsync] ItemType invalid";
                errorCode = 6;
                itemListStatus = 3;
            } else {
                String stype;
                int ordinal = itemType.ordinal();
                if (ordinal == 1) {
                    stype = "inapp";
                } else if (ordinal == 2) {
                    stype = "subs";
                } else {
                    statusMessage = "Failed: [resumePurchasedTransactionAsync] ItemType invalid";
                    errorCode = 6;
                    itemListStatus = 3;
                    return;
                }
                QueryPurchasesRequest builder = new QueryPurchasesRequest(4, 0);
                builder.productType = stype;
                QueryPurchasesRequest request = new QueryPurchasesRequest(builder);
                billingClient.queryPurchasesAsync(request, new InstallationStore(this, itemType));
            }
        } catch (Exception e) {
            e.toString();
            statusMessage = "Failed: [resumePurchasedTransactionAsync] " + e.toString();
            itemListStatus = 3;
        }
    }

    /**
     * Acknowledges the head of resumedPurchases; PurchaseResultHandler removes it on success.
     */
    public final void acknowledgePurchasedTransaction() {
        try {
            itemListStatus = 1;
            errorCode = 1;
            // An empty list or a null client throws here and is reported through the catch with
            // status 3.
            billingClient.acknowledgePurchase((Purchase) resumedPurchases.get(0), new PurchaseResultHandler(this));
        } catch (Exception e) {
            statusMessage = "Failed: [acknowledgePurchasedTransactionAsync] " + e.toString();
            itemListStatus = 3;
        }
    }

    /**
     * Consumes the head of resumedPurchases; PurchaseResultHandler removes it on success.
     */
    public final void completePurchasedTransaction() {
        try {
            itemListStatus = 1;
            errorCode = 1;
            // Failures are caught and reported the same way as in acknowledgePurchasedTransaction.
            billingClient.consumeAsync((Purchase) resumedPurchases.get(0), new PurchaseResultHandler(this));
        } catch (Exception e) {
            statusMessage = "Failed: [completePurchasedTransactionAsync] " + e.toString();
            itemListStatus = 3;
        }
    }

    /**
     * Turns a client response code into this class's errorCode; for example 0 becomes 17, 7
     * becomes 13, and any code outside -3..8 becomes 1.
     */
    public final void mapErrorCode(BillingResult result) {
        switch (result.responseCode) {
            case -3:
                errorCode = 19;
                break;
            case -2:
                errorCode = 12;
                break;
            case -1:
                errorCode = 18;
                break;
            case 0:
                errorCode = 17;
                break;
            case 1:
                errorCode = 21;
                break;
            case 2:
                errorCode = 20;
                break;
            case 3:
                errorCode = 9;
                break;
            case 4:
                errorCode = 15;
                break;
            case 5:
                errorCode = 10;
                break;
            case 6:
                errorCode = 11;
                break;
            case 7:
                errorCode = 13;
                break;
            case 8:
                errorCode = 14;
                break;
            default:
                errorCode = 1;
                break;
        }
    }
}
