// Stand-in for Play Billing's product builder of a product-details query (outside code, renamed
// library): build() hands back the filled builder as the queried product. The int is unused.
package billing;

public final class QueryProductBuilder {
    public String productId;
    public String productType;

    public QueryProductBuilder(int unused) {
    }

    public QueryProductBuilder build() {
        return this;
    }
}
