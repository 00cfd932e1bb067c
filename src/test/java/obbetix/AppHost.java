package obbetix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obbetix.com.cn.activity.WelcomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.server.BackendServer;
import obbetix.util.CarListTool;
import obbetix.util.HttpUtil;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host for running the app's jobs under Robolectric: the backend stand-in on 127.0.0.1 (the app
 * reaches it through the obbetix.server setting), and the steps a user takes on the screens.
 */
public final class AppHost {
    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("obbetix.server", SERVER.url());
    }

    private AppHost() {
    }

    /**
     * Each test is a new run of the app: the server back to its seed data, and what the app keeps
     * for the whole process (the request queue, the loaded car lists, Glide and its disk cache) as a
     * fresh process has it.
     */
    public static void reset() {
        SERVER.reset();
        try {
            Field queue = HttpUtil.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((RequestQueue) queue.get(null)).stop();
                queue.set(null, null);
            }
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
            diskCache.setAccessible(true);
            diskCache.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        CarListTool.makerList = null;
        CarListTool.serialList = null;
        CarListTool.modelList = null;
        CarListTool.brandList = null;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; Volley
     * answers on its own threads.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one, then opens that one as the system would. */
    public static Activity next(final Activity from) {
        final Intent[] intent = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return open(intent[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(getMainLooper()).idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in as a user would: the log-in screen (WelcomeActivity type 18), phone and password typed,
     * 登录 tapped; returns the main screen that opens, logged in.
     */
    public static Activity logIn(String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 18);
        Activity login = open(intent);
        ((TextView) login.findViewById(R.id.login_input_tel)).setText(phone);
        ((TextView) login.findViewById(R.id.login_input_psw)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return next(login);
    }

    /** The seed's approved dealer (13800000000 / abc123). */
    public static Activity logIn() {
        return logIn("13800000000", "abc123");
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
