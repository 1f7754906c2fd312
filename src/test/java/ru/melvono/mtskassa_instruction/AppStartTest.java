/*
 * Robolectric tests for the app's start. They cover the splash screen's texts, the update service
 * it launches with its success and error paths, progress kept across recreation, and the main
 * menu's four section buttons with the analytics events they log. A shared TestSupport object
 * starts a local server for tests that need one and stops it after each test.
 */
package ru.melvono.mtskassa_instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.melvono.mtskassa_instruction.ui.ListItemActivity;
import ru.melvono.mtskassa_instruction.ui.MainActivity;
import ru.melvono.mtskassa_instruction.ui.SplashScreenActivity;
import ru.melvono.mtskassa_instruction.ui.faq.FAQListActivity;
import ru.melvono.mtskassa_instruction.ui.registration.RegistrationCashobxListActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final TestSupport support = new TestSupport();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never call startServer.
        support.stopServer();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsVersionAndProgressThenOpensMainActivity() throws Exception {
        // The server is started before the update runs so the service gets a response. The error
        // test leaves this step out, which makes the update fail.
        support.startServer();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("Версия 2.9 _ 23.01.2019", text(splash, R.id.version_build));
        assertEquals("Загрузка 0%", text(splash, R.id.progressBarText));
        // The splash only queues the service start. Robolectric records it, and nothing runs until
        // runUpdateService below.
        assertEquals(UpdateService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());

        TestSupport.runUpdateService();

        // The text reads 100% after the run, so the progress broadcasts reach the splash screen
        // before it opens the main screen.
        assertEquals("Загрузка 100%", text(splash, R.id.progressBarText));
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStartedActivity(splash).getComponent().getClassName());
        // The splash finishes itself, so going back from the main screen does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateErrorShowsToastAndStillOpensMainActivity() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // No server was started here, so the update fails. The splash still shows the load error
        // toast and moves on to the main screen.
        TestSupport.runUpdateService();

        assertEquals(splash.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void progressIsKeptWhenSplashIsRecreated() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Builds a progress broadcast by hand: ACTION_RESPONSE with the default category, the
        // PROGRESS status sent as its ordinal, and the percentage sent as the string "42".
        Intent progress = new Intent(UpdateService.ACTION_RESPONSE)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(UpdateService.EXTRA_UPDATE_STATUS, UpdateService.UpdateStatus.PROGRESS.ordinal())
                .putExtra(UpdateService.EXTRA_PROGRESS, "42");
        controller.get().sendBroadcast(progress);
        // Idling the main looper delivers the broadcast to the receiver before the recreate.
        shadowOf(Looper.getMainLooper()).idle();

        SplashScreenActivity recreated = controller.recreate().get();

        assertEquals("Загрузка 42%", text(recreated, R.id.progressBarText));
        // The bar holds the number 42 although the extra is a string, so the splash turns the text
        // into a number.
        assertEquals(42, ((ProgressBar) recreated.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void mainMenuOpensEachSectionAndSendsEvents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each click is followed by getNextStartedActivity, which takes the intents off in the
        // order they were started.
        main.findViewById(R.id.document_button).performClick();
        Intent documents = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.video_button).performClick();
        Intent videos = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.faq_button).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.registration_button).performClick();
        Intent registration = shadowOf(main).getNextStartedActivity();

        assertEquals(ListItemActivity.class.getName(), documents.getComponent().getClassName());
        assertEquals(ListItemActivity.Mode.DOCUMENT.ordinal(), documents.getIntExtra(ListItemActivity.MODE_EXTRA, -1));
        assertEquals(ListItemActivity.Mode.VIDEO.ordinal(), videos.getIntExtra(ListItemActivity.MODE_EXTRA, -1));
        assertEquals(FAQListActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(RegistrationCashobxListActivity.class.getName(), registration.getComponent().getClassName());

        List<String> events = new ArrayList<>();
        // Events are read from the log lines under Tracker.TAG. The expected list has the app
        // action first, with a null category, then one section action per button in click order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            events.add(item.msg);
        }
        String section = main.getString(R.string.action_section);
        List<String> expected = new ArrayList<>();
        expected.add("category=null action=" + main.getString(R.string.action_app));
        for (int category : new int[]{R.string.instruction_category, R.string.video_category,
                R.string.faq_category, R.string.registration_category}) {
            expected.add("category=" + main.getString(category) + " action=" + section);
        }
        assertEquals(expected, events);
    }
}
