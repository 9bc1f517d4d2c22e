// Stand-in for Play Billing's BillingFlowParams (outside code, renamed library).
package billing;

import java.util.List;

public final class BillingFlowParams {
    public final List<ProductDetailsParams> productDetailsParamsList;
    public final String obfuscatedAccountId;

    BillingFlowParams(BillingFlowBuilder builder) {
        productDetailsParamsList = builder.productDetailsParamsList;
        obfuscatedAccountId = builder.obfuscatedAccountId;
    }
}
