package cn.com.elsatro.cashiersdk;

/**
 * Receives the final result as a JSON string; payChannel may be absent.
 */
public interface AppInterface {

    /**
     * 获取到支付结果
     * @param result 支付结果，JSON 字符串
     *               {
     *               "payChannel":"",
     *               "resultCode":"",
     *               "resultMsg":""
     *               }
     * */
    public abstract void getPayResult(String result);
}
