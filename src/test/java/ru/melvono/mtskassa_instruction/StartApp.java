/*
 * Drives the app's startup path in one JVM test and prints the texts a user would read. It
 * launches whatever activity the package manager gives as launcher, runs the service that screen
 * started, then opens the activity the splash starts next. The splash is printed before and after
 * the update, so the two printouts show what the update's broadcasts changed.
 */
package ru.melvono.mtskassa_instruction;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric from its launcher activity, as the README's start command
 * (mvn test -Dtest=StartApp): the system's part, running the UpdateService that the splash screen
 * starts, is done here. Prints the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is looked up by name from the launch intent's component, so the test follows
        // the manifest's launcher rather than a fixed class.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(splash);

        Intent service = shadowOf(splash).getNextStartedService();
        System.out.println("Service started: " + service.getComponent().getClassName());
        // No server is started here, so the update runs with nothing listening at the configured
        // address.
        TestSupport.runUpdateService();
        System.out.println("Update finished: " + TestSupport.sentStatuses());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        print(splash);

        // This polls for about five seconds; assertNotNull fails the test if the splash started
        // nothing by then.
        Intent next = TestSupport.waitForStartedActivity(splash);
        assertNotNull(next);
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false for a view that is hidden itself or under a hidden ancestor, so only
        // visible texts print; buttons print too, as they are TextViews.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The tree is walked depth-first, printing a parent's text before its children's, with
            // children in index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
