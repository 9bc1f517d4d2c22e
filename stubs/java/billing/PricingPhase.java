// Stand-in for Play Billing's pricing phase of a subscription offer (outside code, renamed library).
package billing;

public final class PricingPhase {
    public final String formattedPrice;

    public PricingPhase(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
