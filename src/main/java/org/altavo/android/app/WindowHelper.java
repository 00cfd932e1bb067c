/*
 * Turns the full-screen flag of a Window on or off by editing its layout attributes and writing
 * them back.
 */
package org.altavo.android.app;

import android.view.Window;
import android.view.WindowManager;

public class WindowHelper {

    private WindowHelper() {
    }

    public static void setFullScreenOrNot(final Window window,
            final boolean isFullScreen) {
        final WindowManager.LayoutParams params = window.getAttributes();
        if (isFullScreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            // AND with the inverted mask clears only the full-screen bit and keeps the other
            // flags.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(params);
    }
}
