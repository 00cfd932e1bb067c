/*
 * Runs AppUtils' mobile-number and password checks and its elapsed-time text for car updates,
 * taking each offset from the clock as read at test time.
 */
package obbetix.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void loginAndRegisterAcceptOnlyChineseMobileNumbers() {
        // Only eleven-digit strings beginning 13 or 19 pass here, while a second digit of 2, ten
        // or twelve digits, a letter, or null are all rejected.
        assertTrue(AppUtils.isMobileNum("13800138000"));
        assertTrue(AppUtils.isMobileNum("19912345678"));
        assertFalse(AppUtils.isMobileNum("12800138000"));
        assertFalse(AppUtils.isMobileNum("1380013800"));
        assertFalse(AppUtils.isMobileNum("138001380001"));
        assertFalse(AppUtils.isMobileNum("1380013800a"));
        assertFalse(AppUtils.isMobileNum(null));
    }

    @Test
    public void newPasswordMustMixLettersAndDigits() {
        assertTrue(AppUtils.isValidPassword("abc123"));
        assertTrue(AppUtils.isValidPassword("1A2b3C"));
        // Letters alone or digits alone fail, and a space fails even with both kinds present.
        assertFalse(AppUtils.isValidPassword("abcdef"));
        assertFalse(AppUtils.isValidPassword("123456"));
        assertFalse(AppUtils.isValidPassword("abc 123"));
    }

    @Test
    public void carListShowsHowLongAgoACarWasUpdated() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", AppUtils.getCarUpdateDate(now - 20 * 1000L));
        // One extra second puts each elapsed time just past the whole unit, so 5 minutes and 1
        // second still counts as 5 minutes, not 4.
        assertEquals("5分钟前", AppUtils.getCarUpdateDate(now - 5 * 60 * 1000L - 1000));
        assertEquals("3小时前", AppUtils.getCarUpdateDate(now - 3 * 3600 * 1000L - 1000));
        assertEquals("2天前", AppUtils.getCarUpdateDate(now - 2 * 24 * 3600 * 1000L - 1000));
        long old = now - 40L * 24 * 3600 * 1000;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(old)), AppUtils.getCarUpdateDate(old));
    }

    @Test
    public void serverDateTextIsReadInItsFormats() {
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000L - 60 * 1000L;
        Date d = new Date(twoHoursAgo);
        // The same moment as a slash date, a dash date or a /Date(millis)/ wrapper gives the same
        // text; an old date falls back to yyyy-MM-dd and null gives an empty string.
        assertEquals("2小时前", AppUtils.getCarUpdateDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d)));
        assertEquals("2小时前", AppUtils.getCarUpdateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d)));
        assertEquals("2小时前", AppUtils.getCarUpdateDate("/Date(" + twoHoursAgo + ")/"));
        assertEquals("2015-03-08", AppUtils.getCarUpdateDate("2015/03/08 10:20:30"));
        assertEquals("", AppUtils.getCarUpdateDate((String) null));
    }
}
