/*
 * Small helpers for adding fragments to a container and finding one already held by a
 * FragmentManager.
 */
package cn.com.elsatro.cashiersdk.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void addFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment, int containerId) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerId, fragment);
        // A plain commit throws if the activity has already saved its state.
        transaction.commit();
    }

    /**
     * The fragment of that type the manager holds, such as one it restored after recreation, or
     * null.
     */
    public static <T extends Fragment> T findFragment(@NonNull FragmentManager fm, Class<T> type) {
        // Returns the first fragment that is an instance of the type, subclasses included.
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static void addFragmentToBackStack(@NonNull FragmentManager fm, @NonNull Fragment fragment, int containerId,
                                              String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerId, fragment);
        // The tag names the back-stack entry, so pressing back removes this fragment again.
        transaction.addToBackStack(tag);
        transaction.commit();
    }
}
