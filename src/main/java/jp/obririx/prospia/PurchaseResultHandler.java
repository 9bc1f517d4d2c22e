package jp.obririx.prospia;

import java.util.ArrayList;

public final class PurchaseResultHandler {
  public final BillingManager owner;

  public PurchaseResultHandler(BillingManager Parent) {
    owner = Parent;
  }

  /**
   * billingResult.a is the response code, and 0 means success; itemListStatus 2 means done and 3
   * means failed.
   */
  public final void onSetupFinished(s0.h_2 billingResult) {
    switch (billingResult.a) {
    case 0:
      owner.connected = true;
      owner.itemListStatus = 2;
      break;

    default:
      owner.itemListStatus = 3;
    }

    owner.mapErrorCode(billingResult);
  }

  public final void onProductDetailsResponse(s0.h_2 billingResult, ArrayList productDetailsList) {
    switch (billingResult.a) {
    case 0:
      // If the number of returned details differs from the number of requested ids, the whole list
      // is rejected with errorCode 7.
      if (productDetailsList.size() != owner.productIds.size()) {
        owner.statusMessage = "Failed: [requestItemListAsync] productDetailsList invalid";
        owner.errorCode = 7;
        owner.itemListStatus = 3;
        return;
      }

      owner.productDetails = productDetailsList;
      var idx = 0;
      // The map is rebuilt from an empty state, so only indices from the current list can be
      // looked up.
      owner.productIndexMap.clear();
      while (idx < owner.productDetails.size()) {
        owner.productIndexMap.put(((s0.m_2) owner.productDetails.get(idx)).c, idx); // HashMap（productId→INDEX）
        idx++;
      }
      owner.mapErrorCode(billingResult);
      owner.itemListStatus = 2;
      break;

    default:
      owner.statusMessage = "Failed: [requestItemListAsync] " + billingResult.b;
      owner.mapErrorCode(billingResult);
      owner.itemListStatus = 3;
      break;
    }
  }

  public final void onAcknowledgeResponse(s0.h_2 billingResult) {
    switch (billingResult.a) {
    case 0:
      // This assumes the acknowledged purchase is always the head of resumedPurchases; the list
      // must not be empty here.
      owner.resumedPurchases.remove(0);  // Remove the 0th element of the list
      owner.itemListStatus = 2;
      break;

    case 1:
    case 8:
      // Codes 1 and 8 give status 4 and code 7 gives status 5, so the caller can tell these
      // outcomes apart from a general failure.
      owner.itemListStatus = 4;
      break;

    case 7:
      owner.itemListStatus = 5;
      break;

    default:
      owner.statusMessage = "Error(" + billingResult.a + "): [acknowledgePurchasedTransactionAsync] " + billingResult.b;
      owner.itemListStatus = 3;
    }

    owner.mapErrorCode(billingResult);
  }

  public final void onCompleteResponse(s0.h_2 billingResult) {
    switch (billingResult.a) {
    case 0:
      owner.resumedPurchases.remove(0);  // Remove the 0th element of the list
      owner.itemListStatus = 2;
      break;

    case 1:
    case 8:
      owner.itemListStatus = 4;
      break;

    default:
      owner.statusMessage = "Error(" + billingResult.a + "): [completePurchasedTransactionAsync] " + billingResult.b;
      owner.itemListStatus = 3;
    }

    owner.mapErrorCode(billingResult);
  }
}
