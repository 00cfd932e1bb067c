/*
 * Lets an activity pass a back press to the fragment it is showing. The fragment opts in by
 * implementing the nested listener, and a false result means the press was not consumed.
 */
package obbetix.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BackEventUtils {

    private BackEventUtils() {
    }

    public static boolean onActivityBackPressed(FragmentActivity activity,
                                                Fragment currentShowingFragment) {
        boolean result = false;
        // A null activity or fragment, or a fragment without the listener, gives false.
        if (null != activity && null != currentShowingFragment) {
            if (currentShowingFragment instanceof OnBackPressedListener) {
                OnBackPressedListener listener = (OnBackPressedListener) currentShowingFragment;
                result = listener.onBackPressed();
            }
        }
        return result;
    }

    public interface OnBackPressedListener {

        boolean onBackPressed();
    }
}
