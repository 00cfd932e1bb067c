/*
 * Checks that the first-launch flag flips after one read and that region data imported from file
 * resolves city ids to names.
 */
package obbetix.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Test
    public void firstLaunchImportsRegionsThatNameCities() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppUtils.isFirstLaunch(context));
        assertFalse(AppUtils.isFirstLaunch(context));

        // as the splash does on first launch
        DataCenter.initRegionDataFromFile(context);
        // The context is set before any name lookup is asserted.
        AppUtils.setmContext(context);

        assertEquals("深圳", AppUtils.getCityNameByCityid(440300));
        assertEquals("宁波", AppUtils.getCityNameByCityid(330200));
        assertEquals("广东", AppUtils.getCityNameByCityid(440000));
        // A province-level id resolves too, and an unknown id gives an empty string.
        assertEquals("", AppUtils.getCityNameByCityid(999999));
    }
}
