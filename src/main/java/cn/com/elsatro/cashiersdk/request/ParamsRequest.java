package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;

import java.util.Map;

/**
 * Holds params that each subclass sends in its own way, as a form or a query.
 */
public abstract class ParamsRequest<T extends ParamsRequest> extends BaseRequest<T>{
    protected Map<String, String> params;
    public ParamsRequest(CashierContext context) {
        super(context);
    }
}
