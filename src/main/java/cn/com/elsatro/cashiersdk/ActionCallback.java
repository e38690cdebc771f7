package cn.com.elsatro.cashiersdk;

/**
 * Completion callback that carries no value.
 */
public interface ActionCallback {
    void onComplete();
}
