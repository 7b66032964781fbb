package net.quatenex.szxy.zjcu.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

/**
 * Drives the app as a user would under Robolectric: starts the stand-in servers, runs Main,
 * follows the screens that the app starts, types and taps, and reads what a screen shows.
 */
public final class AppDriver
{
    private AppDriver()
    {
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return true;
            }
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The next screen that the app starts, created and resumed as the system would; null if none. */
    public static Activity next(long millis)
    {
        final Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                millis))
        {
            return null;
        }
        return open(started[0]);
    }

    /** Starts the screen that an intent names, as the system would. */
    public static Activity open(Intent intent)
    {
        try
        {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in servers and the launcher; returns the screen that Main goes on to. */
    public static Activity start() throws Exception
    {
        StandInServers.start();
        Robolectric.buildActivity(Main.class).setup();
        return next(15000);
    }

    /** From a first start, logs in on the login screen; returns the main screen (null if none). */
    public static FrameMainActivity login(String username, String password) throws Exception
    {
        LoginActivity login = (LoginActivity) start();
        type(login, R.id.usernameEditText, username);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = next(15000);
        return main instanceof FrameMainActivity ? (FrameMainActivity) main : null;
    }

    public static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts that a screen shows, one a line, top to bottom. */
    public static String screen(Activity activity)
    {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView t = (TextView) view;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0)
            {
                out.append(view instanceof EditText ? "[" + s + "]" : s).append('\n');
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
