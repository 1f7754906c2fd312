/*
 * Checks what UpdateService stores after one or two runs: Realm entries of four kinds, downloaded
 * files in the external files directory, the broadcasts it sent and the message kept in shared
 * preferences. Each test either runs without a server, to see bundled asset content, or starts the
 * file-backed server and replaces single API or file paths with overrides built by the list and
 * item helpers. tearDown stops any server so that the port is free for the next test.
 */
package ru.melvono.mtskassa_instruction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import ru.melvono.mtskassa_instruction.UpdateService.UpdateStatus;
import ru.melvono.mtskassa_instruction.model.CashboxDocumentRealm;
import ru.melvono.mtskassa_instruction.model.FAQRealm;
import ru.melvono.mtskassa_instruction.model.ManualRealm;
import ru.melvono.mtskassa_instruction.model.VideoRealm;
import ru.melvono.mtskassa_instruction.ui.ListItemActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private final TestSupport support = new TestSupport();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        support.stopServer();
    }

    private Realm realm() {
        // Realm.init is called before each getDefaultInstance because the default configuration
        // depends on it.
        Realm.init(app);
        return Realm.getDefaultInstance();
    }

    private File stored(String fileName) {
        return new File(app.getExternalFilesDir(null), fileName);
    }

    private String storedMessage() {
        // Returns null when the service never wrote the key; the tests expect an empty string
        // after success and the load_error text after an error.
        return app.getSharedPreferences("MAIN_SHARED_PREFERENCE", Context.MODE_PRIVATE).getString("MESSAGE_PREFERENCE", null);
    }

    private static MockResponse body(String body) {
        return new MockResponse().setBody(body);
    }

    private static String list(String... items) {
        // With no items this yields {"code": 1, "response": {"items": []}}, a valid but empty
        // list.
        return "{\"code\": 1, \"response\": {\"items\": [" + String.join(",", items) + "]}}";
    }

    private static String item(String id, String fileName, int sort) {
        // For example, item("4", "manual_4.pdf", 3) points at files/manual_4.pdf, so its download
        // requests "/files/manual_4.pdf", which a test can override; the name repeats the id.
        return "{\"id\": \"" + id + "\", \"name\": \"" + id + "\", \"file\": {\"url\": \"files/" + fileName
                + "\", \"fileName\": \"" + fileName + "\", \"sort\": " + sort + "}}";
    }

    @Test
    public void bundledContentIsStoredWithoutServer() throws Exception {
        TestSupport.runUpdateService();

        Realm realm = realm();
        assertEquals(1, realm.where(ManualRealm.class).findAll().size());
        assertEquals(1, realm.where(VideoRealm.class).findAll().size());
        assertEquals("Печать чеков", realm.where(FAQRealm.class).equalTo("id", "f1").findFirst().getGroupName());
        assertEquals(1, realm.where(CashboxDocumentRealm.class).findAll().size());
        // Each stored file must equal its bundled asset byte for byte.
        for (String file : new String[]{"manual_1.pdf", "video_1.mp4", "faq_1.pdf", "registration_1.pdf"}) {
            try (InputStream asset = app.getAssets().open("files/" + file)) {
                byte[] expected = new byte[asset.available()];
                asset.read(expected);
                assertArrayEquals(expected, Files.readAllBytes(stored(file).toPath()));
            }
        }
    }

    @Test
    public void serverUpdateDeletesUnlistedDownloadsNewAndChangedFiles() throws Exception {
        support.startServer();
        TestSupport.runUpdateService();
        Realm realm = realm();
        assertEquals(3, realm.where(ManualRealm.class).findAll().size());
        assertEquals(2, realm.where(VideoRealm.class).findAll().size());
        assertEquals(3, realm.where(FAQRealm.class).findAll().size());
        assertEquals(2, realm.where(CashboxDocumentRealm.class).findAll().size());
        assertTrue(stored("manual_3.pdf").exists());
        // Favorites are set on manuals 1 and 2 and on FAQ f2 before the second run, to see which
        // of them survive it.
        realm.where(ManualRealm.class).equalTo("id", "1").findFirst().setFavorite(true);
        realm.where(ManualRealm.class).equalTo("id", "2").findFirst().setFavorite(true);
        realm.where(FAQRealm.class).equalTo("id", "f2").findFirst().setFavorite(true);

        // The new list keeps 1 with a new file name, keeps 2 unchanged, drops 3 and adds 4; both
        // new files are served from overrides.
        support.overrides.put("/api/manuals.json", body(list(
                item("1", "manual_1_v2.pdf", 1), item("2", "manual_2.pdf", 2), item("4", "manual_4.pdf", 3))));
        support.overrides.put("/files/manual_1_v2.pdf", body("new edition"));
        support.overrides.put("/files/manual_4.pdf", body("fourth"));
        // Clearing here makes the progress and status checks below see only the second run's
        // broadcasts.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        TestSupport.runUpdateService();

        assertNull(realm.where(ManualRealm.class).equalTo("id", "3").findFirst());
        ManualRealm changed = realm.where(ManualRealm.class).equalTo("id", "1").findFirst();
        assertEquals("manual_1_v2.pdf", changed.getFileName());
        // A changed entry loses its favorite flag, while the unchanged manual 2 and FAQ f2 keep
        // theirs.
        assertFalse(changed.isFavorite());
        assertTrue(realm.where(ManualRealm.class).equalTo("id", "2").findFirst().isFavorite());
        assertTrue(realm.where(FAQRealm.class).equalTo("id", "f2").findFirst().isFavorite());
        assertEquals("new edition", new String(Files.readAllBytes(stored("manual_1_v2.pdf").toPath())));
        assertEquals("fourth", new String(Files.readAllBytes(stored("manual_4.pdf").toPath())));

        List<Integer> percents = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.hasExtra(UpdateService.EXTRA_PROGRESS)) {
                // Progress is sent as a string extra; broadcasts without it are skipped.
                percents.add(Integer.valueOf(intent.getStringExtra(UpdateService.EXTRA_PROGRESS)));
            }
        }
        // Percents must rise strictly and end at 100: for example, 25, 50, 100 passes, but 50, 50,
        // 100 fails.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i) > percents.get(i - 1));
        }
        assertEquals(100, (int) percents.get(percents.size() - 1));
        List<UpdateStatus> statuses = TestSupport.sentStatuses();
        assertEquals(UpdateStatus.SUCCESS, statuses.get(statuses.size() - 1));
        assertEquals("", storedMessage());
    }

    @Test
    public void emptyBodyEndsInErrorWithStoredMessage() throws Exception {
        support.startServer();
        // A 204 response has no body, so the video list arrives empty.
        support.overrides.put("/api/videos.json", new MockResponse().setResponseCode(204));

        TestSupport.runUpdateService();

        assertEquals(UpdateStatus.ERROR, TestSupport.sentStatuses().get(0));
        // A single broadcast that is ERROR means that no progress or success broadcast came before
        // the error.
        assertEquals(1, TestSupport.sentStatuses().size());
        assertEquals(app.getString(R.string.load_error), storedMessage());
    }

    @Test
    public void codeOtherThanOneEmptiesThatKind() throws Exception {
        support.startServer();
        // A code of 0 empties the manuals only: videos keep their 2 entries, and the run still
        // ends in SUCCESS.
        support.overrides.put("/api/manuals.json", body("{\"code\": 0}"));

        TestSupport.runUpdateService();

        Realm realm = realm();
        assertTrue(realm.where(ManualRealm.class).findAll().isEmpty());
        assertEquals(2, realm.where(VideoRealm.class).findAll().size());
        List<UpdateStatus> statuses = TestSupport.sentStatuses();
        assertEquals(UpdateStatus.SUCCESS, statuses.get(statuses.size() - 1));
    }

    @Test
    public void noItemsAtAllEndsInError() throws Exception {
        support.startServer();
        for (String kind : new String[]{"manuals", "videos", "faq", "registration_cashbox"}) {
            // All four kinds get an empty items list.
            support.overrides.put("/api/" + kind + ".json", body(list()));
        }

        TestSupport.runUpdateService();

        assertEquals(1, TestSupport.sentStatuses().size());
        assertEquals(UpdateStatus.ERROR, TestSupport.sentStatuses().get(0));
    }

    @Test
    public void fileNameLeavingFilesDirIsRefused() throws Exception {
        support.startServer();
        // A file name containing "../" must not create a file beside the files directory or an
        // entry 9, and the run must end in ERROR.
        support.overrides.put("/api/manuals.json", body(list(item("9", "../escaped.pdf", 1))));

        TestSupport.runUpdateService();

        assertFalse(new File(app.getExternalFilesDir(null).getParentFile(), "escaped.pdf").exists());
        assertNull(realm().where(ManualRealm.class).equalTo("id", "9").findFirst());
        List<UpdateStatus> statuses = TestSupport.sentStatuses();
        assertEquals(UpdateStatus.ERROR, statuses.get(statuses.size() - 1));
    }

    @Test
    public void unknownOrdinalsFallBack() {
        // The out-of-range ordinal 7 falls back to ERROR and to DOCUMENT.
        assertEquals(UpdateStatus.ERROR, UpdateStatus.getByOrdinal(7));
        assertEquals(ListItemActivity.Mode.DOCUMENT, ListItemActivity.Mode.getByOrdinal(7));
    }
}
