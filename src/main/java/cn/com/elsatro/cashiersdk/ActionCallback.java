package cn.com.elsatro.cashiersdk;

/**
 * A screen's presenter. Its view calls start once it is ready.
 */
public interface ActionCallback {
    void start();
}
