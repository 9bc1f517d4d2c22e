// Stand-in for Play Billing's purchases query and its builder (outside code, renamed library):
// (int, int) makes the builder, (builder) the query. The ints are unused.
package billing;

public final class QueryPurchasesRequest {
    public String productType;

    public QueryPurchasesRequest(int unused, int unused2) {
    }

    public QueryPurchasesRequest(QueryPurchasesRequest builder) {
        productType = builder.productType;
    }
}
