/*
 * Translates billing callbacks into state on the owning BillingManager. Each handler reads the
 * result's response code and sets itemListStatus, plus statusMessage or errorCode on some
 * failures. Most paths then pass the result to owner.mapErrorCode. Product details are stored
 * together with a map from productId to list index, and a successful acknowledge or complete drops
 * the head of owner.resumedPurchases.
 */
package jp.obririx.prospia;

import billing.BillingResult;
import billing.ProductDetails;

import java.util.ArrayList;

public final class PurchaseResultHandler {
  public final BillingManager owner;

  public PurchaseResultHandler(BillingManager Parent) {
    owner = Parent;
  }

  /**
   * Response code 0 means success; itemListStatus 2 means done and 3
   * means failed.
   */
  public final void onSetupFinished(BillingResult billingResult) {
    switch (billingResult.responseCode) {
    case 0:
      owner.connected = true;
      owner.itemListStatus = 2;
      break;

    default:
      owner.itemListStatus = 3;
    }

    owner.mapErrorCode(billingResult);
  }

  public final void onProductDetailsResponse(BillingResult billingResult, ArrayList productDetailsList) {
    switch (billingResult.responseCode) {
    case 0:
      // Every requested id must come back: asking for 3 ids and receiving 2 details fails with
      // errorCode 7, and returning early skips mapErrorCode so that 7 is kept.
      if (productDetailsList.size() != owner.productIds.size()) {
        owner.statusMessage = "Failed: [requestItemListAsync] productDetailsList invalid";
        owner.errorCode = 7;
        owner.itemListStatus = 3;
        return;
      }

      owner.productDetails = productDetailsList;
      var idx = 0;
      // Cleared first so ids from an earlier list do not remain; if two entries share a productId,
      // the later index wins.
      owner.productIndexMap.clear();
      while (idx < owner.productDetails.size()) {
        owner.productIndexMap.put(((ProductDetails) owner.productDetails.get(idx)).productId, idx); // HashMap（productId→INDEX）
        idx++;
      }
      owner.mapErrorCode(billingResult);
      owner.itemListStatus = 2;
      break;

    default:
      owner.statusMessage = "Failed: [requestItemListAsync] " + billingResult.debugMessage;
      owner.mapErrorCode(billingResult);
      owner.itemListStatus = 3;
      break;
    }
  }

  public final void onAcknowledgeResponse(BillingResult billingResult) {
    switch (billingResult.responseCode) {
    case 0:
      // Success assumes the purchase just handled sits at index 0 of resumedPurchases.
      owner.resumedPurchases.remove(0);  // Remove the 0th element of the list
      owner.itemListStatus = 2;
      break;

    // Codes 1 and 8 set status 4, and code 7 sets status 5; only this handler gives code 7 its own
    // case, not onCompleteResponse.
    case 1:
    case 8:
      owner.itemListStatus = 4;
      break;

    case 7:
      owner.itemListStatus = 5;
      break;

    default:
      owner.statusMessage = "Error(" + billingResult.responseCode + "): [acknowledgePurchasedTransactionAsync] " + billingResult.debugMessage;
      owner.itemListStatus = 3;
    }

    owner.mapErrorCode(billingResult);
  }

  public final void onCompleteResponse(BillingResult billingResult) {
    switch (billingResult.responseCode) {
    case 0:
      owner.resumedPurchases.remove(0);  // Remove the 0th element of the list
      owner.itemListStatus = 2;
      break;

    case 1:
    case 8:
      owner.itemListStatus = 4;
      break;

    default:
      owner.statusMessage = "Error(" + billingResult.responseCode + "): [completePurchasedTransactionAsync] " + billingResult.debugMessage;
      owner.itemListStatus = 3;
    }

    owner.mapErrorCode(billingResult);
  }
}
