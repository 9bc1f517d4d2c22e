// Stand-in for Play Billing's product-details query builder (outside code, renamed library).
package query;

import billing.QueryProductBuilder;

import java.util.List;

public final class QueryRequestBuilder {
    public List<QueryProductBuilder> productList;

    public QueryRequestBuilder(BuilderTag unused) {
    }

    public void setProductList(List productList) {
        this.productList = productList;
    }
}
