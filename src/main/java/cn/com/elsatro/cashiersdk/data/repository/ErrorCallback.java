/*
 * Failure callback inherited by every ApiCallbacks handler; the error arrives as text.
 */
package cn.com.elsatro.cashiersdk.data.repository;

public interface ErrorCallback{
    void onError(String info);
}
