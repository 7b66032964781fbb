/*
 * Starts the app's launcher screen under Robolectric and prints which screen it reaches, along
 * with that screen's contents. When the user system property is set, it logs in with that user and
 * the password property instead.
 */
package net.quatenex.szxy.zjcu.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): runs the launcher Main in Robolectric with the stand-in servers on this
 * machine and prints the screen it reaches. With -Duser=NAME -Dpassword=PW it logs in there and
 * prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void run() throws Exception
    {
        String user = System.getProperty("user");
        // The password defaults to an empty string when only user is given.
        Activity screen = user == null ? AppDriver.start() : AppDriver.login(user, System.getProperty("password", ""));
        // Null means no screen was reached, so only the header line is printed.
        System.out.println("==== " + (screen == null ? "no screen" : screen.getClass().getSimpleName()) + " ====");
        if (screen != null)
        {
            System.out.print(AppDriver.screen(screen));
        }
    }
}
