// Stand-in for Play Billing's BillingFlowParams builder (outside code, renamed library).
package billing;

import java.util.ArrayList;

public final class BillingFlowBuilder {
    public ArrayList productDetailsParamsList;
    public String obfuscatedAccountId;

    public BillingFlowParams build() {
        return new BillingFlowParams(this);
    }
}
