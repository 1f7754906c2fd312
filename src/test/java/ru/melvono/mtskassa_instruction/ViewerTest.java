/*
 * Opens the PDF viewer and the video player directly with intents and checks what they show. The
 * checks cover the toolbar title, the number of children in R.id.pages (taken as the page count),
 * the result returned on navigating up, and the path given to the video view. Pages come from the
 * PdfRenderer shadow, so the count follows the page objects in the copied file.
 */
package ru.melvono.mtskassa_instruction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import ru.melvono.mtskassa_instruction.ui.pdf_viewer.PDFViewerExtendedActivity;
import ru.melvono.mtskassa_instruction.ui.video.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * This is the directory the viewer and the player read from, as the asserted video path shows.
     */
    private final File filesDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    private static Intent viewerIntent(String title, String fileName, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), PDFViewerExtendedActivity.class)
                .putExtra(PDFViewerExtendedActivity.EXTRA_TITLE, title)
                .putExtra(PDFViewerExtendedActivity.EXTRA_FILE_NAME, fileName)
                .putExtra(PDFViewerExtendedActivity.EXTRA_POSITION, position);
    }

    private static int pageCount(PDFViewerExtendedActivity viewer) {
        return ((ViewGroup) viewer.findViewById(R.id.pages)).getChildCount();
    }

    @Test
    public void viewerShowsTitleAndPagesAndReturnsPosition() throws Exception {
        // The viewer reads the file by name from this directory, so the server folder's copy is
        // placed there first.
        Files.copy(TestSupport.SERVER_FOLDER.resolve("files/manual_1.pdf"), new File(filesDir, "manual_1.pdf").toPath());

        PDFViewerExtendedActivity viewer = Robolectric.buildActivity(PDFViewerExtendedActivity.class,
                viewerIntent("Первое включение кассы", "manual_1.pdf", 2)).setup().get();

        assertEquals("Первое включение кассы", viewer.getSupportActionBar().getTitle());
        assertEquals(2, pageCount(viewer));
        // Navigating up sets RESULT_OK and returns the position that was passed in under
        // "POSITION", 2 here.
        viewer.onSupportNavigateUp();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("POSITION", -1));
    }

    @Test
    public void missingFileShowsNoPages() {
        PDFViewerExtendedActivity viewer = Robolectric.buildActivity(PDFViewerExtendedActivity.class,
                viewerIntent("Нет файла", "absent.pdf", 0)).setup().get();

        // An absent file gives zero pages rather than failing setup.
        assertEquals(0, pageCount(viewer));
    }

    @Test
    public void playerPlaysTheChosenFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_TITLE, "Обзор кассы")
                .putExtra(VideoPlayerActivity.EXTRA_FILE_NAME, "video_1.mp4");

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        assertEquals("Обзор кассы", player.getSupportActionBar().getTitle());
        VideoView videoView = player.findViewById(R.id.video_view);
        // Only the path is compared, built from filesDir and the file name; no video file is
        // created, so the check does not depend on one existing.
        assertEquals(new File(filesDir, "video_1.mp4").getPath(), shadowOf(videoView).getVideoPath());
    }
}
