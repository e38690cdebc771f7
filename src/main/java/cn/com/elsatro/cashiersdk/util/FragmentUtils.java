package cn.com.elsatro.cashiersdk.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * Adds the fragment without a back-stack entry, so Back does not remove it.
     */
    public static void addFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment, int containerId) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commit();
    }

    /**
     * commit() is asynchronous and throws if called after the activity's state is saved.
     */
    public static void addFragmentToBackStack(@NonNull FragmentManager fm, @NonNull Fragment fragment, int containerId,
                                              String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
}
