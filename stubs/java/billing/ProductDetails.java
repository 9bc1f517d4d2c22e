// Stand-in for Play Billing's ProductDetails (outside code, renamed library): a product of the
// catalogue, "inapp" with a one-time offer or "subs" with subscription offers.
package billing;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    public final String productId;
    public final String productType;
    public OneTimePurchaseOffer oneTimePurchaseOffer;
    public final List<SubscriptionOfferDetails> subscriptionOffers = new ArrayList<>();

    public ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public OneTimePurchaseOffer getOneTimePurchaseOffer() {
        return oneTimePurchaseOffer;
    }

    public static final class OneTimePurchaseOffer {
        public final String offerToken;
        public final String formattedPrice;

        public OneTimePurchaseOffer(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            this.formattedPrice = formattedPrice;
        }
    }
}
