// Stand-in for Play Billing's product-details query (outside code, renamed library).
package billing;

import java.util.List;

import query.QueryRequestBuilder;

public final class QueryProductRequest {
    public final List<QueryProductBuilder> productList;

    public QueryProductRequest(QueryRequestBuilder builder) {
        productList = builder.productList;
    }
}
