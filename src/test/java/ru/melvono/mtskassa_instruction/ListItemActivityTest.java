/*
 * Robolectric tests for the list screen that shows manuals and video lessons. Before each test,
 * metadata with a 3000 ms duration is registered for the two video files and the server's lists
 * are stored. Each test opens the screen from MainActivity's section button and keeps its
 * ActivityController so the screen can be recreated. Helpers lay out the RecyclerView at a fixed
 * size so rows are bound, then read titles, backgrounds, stars and the no-result label from them.
 * The tests cover sort order, highlighting the opened row, video duration and player start,
 * favourites, search and tab switching.
 */
package ru.melvono.mtskassa_instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import ru.melvono.mtskassa_instruction.model.ManualRealm;
import ru.melvono.mtskassa_instruction.model.VideoRealm;
import ru.melvono.mtskassa_instruction.ui.ListItemActivity;
import ru.melvono.mtskassa_instruction.ui.MainActivity;
import ru.melvono.mtskassa_instruction.ui.pdf_viewer.PDFViewerExtendedActivity;
import ru.melvono.mtskassa_instruction.ui.video.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class ListItemActivityTest {

    /**
     * Set by start and used by the tests that recreate the screen.
     */
    private ActivityController<ListItemActivity> controller;

    /**
     * The stand-in server's lists: three manuals and two videos. The host decodes the videos'
     * length (3 s) as a device would.
     */
    @Before
    public void storeContent() throws Exception {
        // The shadow retriever answers by data source, so registering each file's URI here makes
        // duration lookups for these paths return 3000 ms.
        File filesDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        for (String video : new String[]{"video_1.mp4", "video_2.mp4"}) {
            File file = new File(filesDir, video);
            DataSource byUri = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
            ShadowMediaMetadataRetriever.addMetadata(byUri, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
        TestSupport.storeServerContent();
    }

    /**
     * Opens the list from MainActivity's section button, as a user does.
     */
    private ListItemActivity start(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The list is built from the exact intent MainActivity started, so the mode extra chosen
        // by the button decides what the list shows.
        controller = Robolectric.buildActivity(ListItemActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static RecyclerView list(ListItemActivity activity) {
        // Idling runs pending fragment transactions and posted work, so the fragment has its view
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recycler_view);
        // An explicit measure and layout at 1080x1920 makes the RecyclerView bind the rows that
        // fit. A row that isn't laid out has no view holder, and row() would then fail.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private static View row(ListItemActivity activity, int position) {
        // Calls list() each time, so every lookup sees rows bound again after the latest change.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(ListItemActivity activity) {
        RecyclerView recyclerView = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    /**
     * Opens the row in the viewer and goes back, as a user does; returns the viewer's intent.
     */
    private static Intent openAndGoBack(ListItemActivity activity, int position) {
        row(activity, position).performClick();
        // The row starts the viewer for a result, so the intent is read from the
        // started-for-result queue, not from getNextStartedActivity.
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        PDFViewerExtendedActivity viewerActivity = Robolectric.buildActivity(PDFViewerExtendedActivity.class, viewer).setup().get();
        // onBackPressed sets RESULT_OK with the position extra. receiveResult then hands that
        // result back to the list screen.
        viewerActivity.onBackPressed();
        shadowOf(activity).receiveResult(viewer, shadowOf(viewerActivity).getResultCode(), shadowOf(viewerActivity).getResultIntent());
        return viewer;
    }

    private static Object star(ListItemActivity activity, int position) {
        // Returns null when the row shows no star image.
        return ((ImageView) row(activity, position).findViewById(R.id.titleImageView)).getDrawable();
    }

    private static boolean noResultShown(ListItemActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return fragment.getView().findViewById(R.id.no_result_item).getVisibility() == View.VISIBLE;
    }

    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void documentsAreInSortOrderAndTheOpenedRowIsHighlighted() {
        ListItemActivity activity = start(R.id.document_button);
        assertEquals("Инструкции", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Первое включение кассы", "Открытие и закрытие смены", "Возврат и коррекция"), titles(activity));

        // Position 1 is the second document. After returning, only that row has the highlight
        // colour, and row 0 stays white.
        Intent viewer = openAndGoBack(activity, 1);

        assertEquals(PDFViewerExtendedActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Открытие и закрытие смены", viewer.getStringExtra(PDFViewerExtendedActivity.EXTRA_TITLE));
        assertEquals("manual_2.pdf", viewer.getStringExtra(PDFViewerExtendedActivity.EXTRA_FILE_NAME));
        assertEquals(color(activity, R.color.colorLightPink), ((ColorDrawable) row(activity, 1).getBackground()).getColor());
        assertEquals(color(activity, R.color.colorWhite), ((ColorDrawable) row(activity, 0).getBackground()).getColor());
    }

    @Test
    public void videosShowDurationAndPreviewOpensPlayer() {
        ListItemActivity activity = start(R.id.video_button);
        assertEquals(Arrays.asList("Обзор кассы", "Продажа товара"), titles(activity));
        // The 3000 ms registered in storeContent is shown as minutes and seconds.
        assertEquals("00:03", ((TextView) row(activity, 0).findViewById(R.id.durationTextView)).getText().toString());

        row(activity, 1).findViewById(R.id.previewLayout).performClick();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Продажа товара", player.getStringExtra(VideoPlayerActivity.EXTRA_TITLE));
        assertEquals("video_2.mp4", player.getStringExtra(VideoPlayerActivity.EXTRA_FILE_NAME));

        // Favourite acts on the last previewed video. The first click marks the second video;
        // after row 0 is previewed, the second click marks the first, so both end up favourite.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_favorite));
        row(activity, 0).findViewById(R.id.previewLayout).performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_favorite));
        Realm.init(activity);
        assertEquals(2, Realm.getDefaultInstance().where(VideoRealm.class).equalTo("isFavorite", true).findAll().size());
    }

    @Test
    public void favoriteActionMarksTheOpenedDocumentAndFavoriteTabListsIt() {
        ListItemActivity activity = start(R.id.document_button);
        // After filtering down to one row, position 0 refers to that row (id 3), not to the first
        // row of the full list.
        TestSupport.search(activity, "возврат");
        openAndGoBack(activity, 0);
        assertEquals(Arrays.asList("Возврат и коррекция"), titles(activity));

        // Marks the document opened last as favourite. The Realm row with id 3 then has isFavorite
        // set, and its title turns dark red with a star.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_favorite));

        Realm.init(activity);
        assertTrue(Realm.getDefaultInstance().where(ManualRealm.class).equalTo("id", "3").findFirst().isFavorite());
        TextView title = row(activity, 0).findViewById(R.id.titleTextView);
        assertEquals(color(activity, R.color.colorDarkRed), title.getCurrentTextColor());
        assertNotNull(star(activity, 0));

        // The favourite tab lists only favourite documents, here the one just marked.
        activity.findViewById(R.id.inactive_favorite_button).performClick();
        assertEquals(Arrays.asList("Возврат и коррекция"), titles(activity));
    }

    @Test
    public void favoriteActionWithNoOpenedRowChangesNothing() {
        ListItemActivity activity = start(R.id.document_button);

        // Nothing has been opened yet, so the favourite action has no row to mark and no stored
        // manual changes.
        shadowOf(activity).clickMenuItem(R.id.menu_item_favorite);

        Realm.init(activity);
        assertTrue(Realm.getDefaultInstance().where(ManualRealm.class).equalTo("isFavorite", true).findAll().isEmpty());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndSurvivesRecreation() {
        ListItemActivity activity = start(R.id.video_button);
        // An upper-case query still matches the title.
        TestSupport.search(activity, "ПРОДАЖА");
        assertEquals(Arrays.asList("Продажа товара"), titles(activity));
        assertFalse(noResultShown(activity));

        TestSupport.search(activity, "нет такого");
        assertTrue(titles(activity).isEmpty());
        assertTrue(noResultShown(activity));

        TestSupport.search(activity, "обзор");
        // Recreation keeps the query in the search view, the title and the filtered rows.
        activity = controller.recreate().get();
        SearchView searchView = activity.findViewById(R.id.menu_item_search);
        assertEquals("обзор", searchView.getQuery().toString());
        assertEquals("Видеоуроки", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Обзор кассы"), titles(activity));
    }

    @Test
    public void emptyQueryShowsAllRowsWithLabelHidden() {
        ListItemActivity activity = start(R.id.document_button);
        // Opens and favourites the third row, then runs a query with results, one with none and an
        // empty one. The empty query must bring back all three rows, hide the label and show no
        // star on rows 0 and 1.
        row(activity, 2).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_item_favorite);
        TestSupport.search(activity, "возврат");
        TestSupport.search(activity, "zzz");
        TestSupport.search(activity, "");
        assertEquals(3, titles(activity).size());
        assertFalse(noResultShown(activity));
        assertNull(star(activity, 0));
        assertNull(star(activity, 1));
    }

    @Test
    public void tabsSwitchTitleBarAndReuseFragments() {
        ListItemActivity activity = start(R.id.document_button);
        // Kept to check that switching back reuses this same fragment instead of creating a new
        // one.
        Fragment documents = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // Clicking the inactive video button switches tabs: the title changes, the active video
        // button appears and the active manuals button is hidden.
        activity.findViewById(R.id.inactive_videolesson_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Видеоуроки", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_videolesson_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.active_instruction_button).getVisibility());
        assertEquals(2, titles(activity).size());

        activity.findViewById(R.id.inactive_instruction_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Инструкции", activity.getSupportActionBar().getTitle());
        assertSame(documents, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));

        // A screen closed before it is shown: its fragment is created but never gets a view.
        Robolectric.buildActivity(ListItemActivity.class).create().destroy();
    }
}
