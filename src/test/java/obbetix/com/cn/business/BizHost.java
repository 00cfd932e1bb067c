package obbetix.com.cn.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import obbetix.AppHost;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the business and chat jobs shared by this package's tests. */
final class BizHost {
    /** Chat ids (UserId without "-") of the seed's users: me (张伟), friends 李强 and 王芳, and 陈明 (no friend). */
    static final String ME = "6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e01";
    static final String LI = "6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e02";
    static final String WANG = "6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e03";
    static final String CHEN = "6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e04";

    private BizHost() {
    }

    /** The app started from the launcher (its first launch sets up the region data), then logged in. */
    static Activity launchAndLogIn() {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.next(AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        return AppHost.logIn();
    }

    static RongIMClientWrapper im() {
        return RongIM.getInstance().getRongIMClient();
    }

    /** A message from the other side arrives (received times must differ for the list's order). */
    static void receive(String targetId, Conversation.ConversationType type, MessageContent content) {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3));
        im().receiveMessage(Message.obtain(targetId, type, content));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the screen to start another, resolving a rong:// chat link as the system would, and opens it. */
    static Activity next(final Activity from) {
        final Intent[] intent = new Intent[1];
        AppHost.waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (intent[0].getComponent() == null) {
            intent[0].setComponent(intent[0].resolveActivity(from.getPackageManager()));
        }
        return AppHost.open(intent[0]);
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the shown view whose text is exactly this (or its nearest clickable parent, or its list row). */
    static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppHost.texts(activity));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) { // a list row
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(getMainLooper()).idle();
                return;
            }
            v = (View) v.getParent();
        }
        tap(v);
    }

    static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows all these texts. */
    static void waitForTexts(final Activity activity, final String... texts) {
        try {
            AppHost.waitUntil(() -> AppHost.texts(activity).containsAll(java.util.Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + java.util.Arrays.toString(texts) + " in " + AppHost.texts(activity));
        }
    }

    /** Types into a field and presses the keyboard's enter key (what it starts is left to run). */
    static void typeAndEnter(TextView field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Pulls the list down by a finger from its top and lets go. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 650; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The user leaves the screen for another and comes back to it. */
    static void leaveAndReturn(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(getMainLooper()).idle();
    }

    /** The texts between two texts of the screen (exclusive), e.g. the rows of a list. */
    static List<String> between(Activity activity, String first, String last) {
        List<String> t = AppHost.texts(activity);
        return t.subList(t.indexOf(first) + 1, t.lastIndexOf(last));
    }
}
