package cn.com.elsatro.cashiersdk;

/**
 * Delivers a single result of type T to the caller.
 */
public interface ValueCallback<T> {
    void setPresenter(T value);
}
