// Stand-in for Play Billing's list of pricing phases of a subscription offer (outside code, renamed library).
package pricing;

import billing.PricingPhase;

import java.util.ArrayList;
import java.util.List;

public final class PricingPhases {
    public final List<PricingPhase> pricingPhases = new ArrayList<>();
}
