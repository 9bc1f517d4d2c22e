// Stand-in for Play Billing's subscription offer (outside code, renamed library).
package billing;

import pricing.PricingPhases;

public final class SubscriptionOfferDetails {
    public final String offerToken;
    public final PricingPhases pricingGroup = new PricingPhases();

    public SubscriptionOfferDetails(String offerToken) {
        this.offerToken = offerToken;
    }
}
