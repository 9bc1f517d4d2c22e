// Stand-in for Play Billing's ProductDetailsParams (outside code, renamed library): one product of
// a purchase flow, built from com.google.android.gms.internal.measurement.y_2.
package billing;

import com.google.android.gms.internal.measurement.y_2;

public final class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(y_2 builder) {
        productDetails = (ProductDetails) builder.c;
        offerToken = (String) builder.d;
    }
}
