package cn.com.elsatro.cashiersdk;

/**
 * A screen's view. Its presenter hands itself over through setPresenter.
 */
public interface ValueCallback<T> {
    void setPresenter(T presenter);
}
