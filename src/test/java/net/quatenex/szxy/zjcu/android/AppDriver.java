/*
 * Lets tests act on the app as a user would under Robolectric, where background threads are real
 * but the main looper runs only when the test idles it. waitFor and settle pump the main looper in
 * short steps; next picks up the activity the app asked to start, and open builds it through
 * create, start and resume. start and login chain these from Main to the login or main screen.
 * stop must run at the end of each test so that no work or connection outlives it.
 */
package net.quatenex.szxy.zjcu.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

/**
 * Drives the app as a user would under Robolectric: starts the stand-in servers, runs Main,
 * follows the screens that the app starts, types and taps, and reads what a screen shows.
 */
public final class AppDriver
{
    /**
     * How long the chat client may take to log in: MsgClient waits 3 s after each of its first
     * five failed attempts, 10 s after the next five and 60 s after the next ten.
     */
    public static final long CHAT_LOGIN_MILLIS = 75000;

    private AppDriver()
    {
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis)
    {
        // The deadline is checked only after a try, so the condition is tested at least once even
        // when millis is 0.
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            // Idling first runs the main thread's posted work, so results that background threads
            // posted become visible to the condition.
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
                // A 20 ms pause between rounds lets background threads progress without a busy
                // loop.
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and gives up, reporting the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Ends a test: waits until the work that the app started has ended and its results reached
     * the main looper, so that none reaches the next test; then closes the chat client and stops
     * the stand-in servers.
     */
    public static void stop()
    {
        // The first settle lets pending work finish before close; the second lets whatever close
        // itself starts finish before the servers go away.
        settle();
        MsgClient.getInstance().close();
        settle();
        StandInServers.stop();
    }

    /** Runs the main looper until, for a while, no thread runs the app's code (a minute at most). */
    public static void settle()
    {
        long end = System.currentTimeMillis() + 60000;
        String busy = "";
        // Ends after three checks in a row find nothing busy, each after about 50 ms of pumping; a
        // busy check resets the count to 0, so idle, busy, idle, idle, idle takes five rounds.
        for (int quiet = 0; quiet < 3; quiet = (busy = busy()) == null ? quiet + 1 : 0)
        {
            if (System.currentTimeMillis() > end)
            {
                // After a minute it gives up and prints the last busy item instead of failing the
                // test.
                System.err.println("AppDriver: still busy after a minute: " + busy);
                return;
            }
            // A condition that is never true just pumps the main looper for 50 ms.
            waitFor(() -> false, 50);
        }
    }

    /** What keeps the app busy, null when nothing does. */
    private static String busy()
    {
        // AsyncTask's shared pool counts as busy with a running or a queued task; the cast expects
        // that executor to be a ThreadPoolExecutor.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
        {
            return "tasks " + tasks;
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            // Threads named Timer-N, the default names of java.util.Timer threads, count as busy
            // whatever they run.
            if (thread.getKey() != Thread.currentThread()
                    && (thread.getKey().getName().matches("Timer-\\d+") || runsApp(thread.getKey(), thread.getValue())))
            {
                return thread.getKey() + " " + thread.getKey().getState() + " " + Arrays.asList(thread.getValue());
            }
        }
        // With no busy task or thread left, the app is quiet only if the main looper has nothing
        // pending.
        return shadowOf(Looper.getMainLooper()).isIdle() ? null : "main looper";
    }

    /**
     * Whether a thread is in the app's code; an idle looper, and a chat connection's own threads
     * waiting on it (reconnect back-off, clean-up, an idle peer), are not work that ends.
     */
    private static boolean runsApp(Thread thread, StackTraceElement[] stack)
    {
        boolean app = false;
        boolean chatOnly = true;
        boolean looper = false;
        for (StackTraceElement frame : stack)
        {
            String type = frame.getClassName();
            // A nativePollOnce frame marks a looper thread that is waiting for messages.
            looper |= frame.getMethodName().equals("nativePollOnce");
            // Any frame from the app's package prefixes marks app code; chatOnly stays true only
            // while every such frame belongs to the wpcf client or MsgClient.
            if (type.startsWith("net.quatenex.") || type.startsWith("com.selmelia.") || type.startsWith("com.obnetec."))
            {
                app = true;
                chatOnly &= type.startsWith("com.selmelia.base.wpcf.") || type.startsWith(MsgClient.class.getName());
            }
        }
        boolean waiting = thread.getState() == Thread.State.WAITING || thread.getState() == Thread.State.TIMED_WAITING;
        // A waiting thread that runs only chat code or sits in a looper is ignored; the same
        // thread counts as busy once it is RUNNABLE, and any other app thread counts whatever its
        // state.
        return app && !((chatOnly || looper) && waiting);
    }

    /** The next screen that the app starts, created and resumed as the system would; null if none. */
    public static Activity next(long millis)
    {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each start is returned once; the array
        // carries it out of the lambda.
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
            // The intent must name an explicit component; an implicit intent has a null component
            // and fails here with NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible in that order, as the
            // system would for a new activity.
            return Robolectric.buildActivity(type, intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in servers and the launcher; returns the screen that Main goes on to. */
    public static Activity start() throws Exception
    {
        StandInServers.start();
        Robolectric.buildActivity(Main.class).setup();
        // Waits up to 15 s for Main to start its next screen; null if it starts none.
        return next(15000);
    }

    /** From a first start, logs in on the login screen; returns the main screen (null if none). */
    public static FrameMainActivity login(String username, String password) throws Exception
    {
        // The cast expects Main to go to the login screen; any other screen fails here with
        // ClassCastException.
        LoginActivity login = (LoginActivity) start();
        type(login, R.id.usernameEditText, username);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = next(15000);
        // Any other next screen, or none at all as after a rejected password, gives null.
        return main instanceof FrameMainActivity ? (FrameMainActivity) main : null;
    }

    /**
     * Sets the field's text directly, so text watchers fire but no key events are sent.
     */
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
        // An invisible or gone view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView t = (TextView) view;
            // An empty text falls back to the hint, so an empty field still shows what it asks
            // for.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0)
            {
                // Editable fields are bracketed, e.g. a field holding abc prints as [abc].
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
