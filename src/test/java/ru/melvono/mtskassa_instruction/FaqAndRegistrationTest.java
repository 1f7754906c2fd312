/*
 * Robolectric tests for the FAQ and registration screens. Before each test the server's lists are
 * stored with TestSupport and a MainActivity is built. Each test then opens its screen from the
 * main menu button with the intent that button started, so the screen gets the same extras a
 * user's tap sends. One test instead writes FAQ rows straight to Realm to check how
 * Utils.getFaqGroups orders groups.
 */
package ru.melvono.mtskassa_instruction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import ru.melvono.mtskassa_instruction.model.FAQRealm;
import ru.melvono.mtskassa_instruction.ui.MainActivity;
import ru.melvono.mtskassa_instruction.ui.faq.FAQListActivity;
import ru.melvono.mtskassa_instruction.ui.faq.FAQListAdapter;
import ru.melvono.mtskassa_instruction.ui.pdf_viewer.PDFViewerExtendedActivity;
import ru.melvono.mtskassa_instruction.ui.registration.RegistrationCashobxListActivity;

@RunWith(RobolectricTestRunner.class)
public class FaqAndRegistrationTest {

    private MainActivity main;

    /**
     * The stand-in server's lists: FAQ groups "Печать чеков" (two entries) and "Связь" (one), and
     * two registration documents.
     */
    @Before
    public void storeContent() throws Exception {
        TestSupport.storeServerContent();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Flattens the adapter into one list, with each group title followed by its entries prefixed
     * with "- ". A whole expandable list can then be compared with a single assertEquals.
     */
    private static List<String> shown(FAQListAdapter adapter) {
        List<String> shown = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            shown.add(adapter.getGroup(group).title);
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                shown.add("- " + adapter.getChild(group, child).title);
            }
        }
        return shown;
    }

    @Test
    public void faqShowsGroupsFiltersEntriesAndOpensFile() {
        main.findViewById(R.id.faq_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        FAQListActivity activity = Robolectric.buildActivity(FAQListActivity.class, started).setup().get();
        ExpandableListView listView = activity.findViewById(R.id.faq_list_view);
        FAQListAdapter adapter = (FAQListAdapter) listView.getExpandableListAdapter();
        View noResult = activity.findViewById(R.id.no_result_item);
        List<String> all = Arrays.asList("Печать чеков", "- Касса не печатает чек", "- Как сменить систему налогообложения",
                "Связь", "- Как подключиться к Wi-Fi");
        assertEquals(all, shown(adapter));

        // Matching ignores case: "WI-FI" finds the entry whose title contains "Wi-Fi", and its
        // group is kept with only that entry.
        TestSupport.search(activity, "WI-FI");
        assertEquals(Arrays.asList("Связь", "- Как подключиться к Wi-Fi"), shown(adapter));
        assertEquals(View.INVISIBLE, noResult.getVisibility());

        // A group title alone matches nothing, because groups with no matching entry are dropped.
        // The empty result shows the no-result label.
        TestSupport.search(activity, "Связь");
        assertEquals(0, adapter.getGroupCount());
        assertEquals(View.VISIBLE, noResult.getVisibility());

        TestSupport.search(activity, "");
        assertEquals(all, shown(adapter));

        // getChildView with a null convertView inflates a fresh row, and clicking it runs the
        // listener set for group 0, child 1.
        adapter.getChildView(0, 1, false, null, listView).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewerExtendedActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Как сменить систему налогообложения", viewer.getStringExtra(PDFViewerExtendedActivity.EXTRA_TITLE));
        assertEquals("faq_2.pdf", viewer.getStringExtra(PDFViewerExtendedActivity.EXTRA_FILE_NAME));
    }

    @Test
    public void faqGroupsFollowTheirEntriesSortOrder() {
        Realm.init(main);
        Realm realm = Realm.getDefaultInstance();
        // Clears the stored entries first, so only the four rows below are grouped.
        realm.where(FAQRealm.class).findAll().forEach(FAQRealm::deleteFromRealm);
        // Each row holds an id, a group name and a sort value. b2 is inserted first, yet the
        // expected list puts b1 (sort 1) before b2 (sort 2) within group B, so entries follow sort
        // order, not insertion order.
        String[][] entries = {{"b2", "B", "2"}, {"a1", "A", "1"}, {"b1", "B", "1"}, {"a3", "A", "3"}};
        for (String[] entry : entries) {
            // The file name is the id plus ".pdf". setGroupName is needed because the constructor
            // leaves the group null.
            FAQRealm faq = new FAQRealm(entry[0], entry[0], "files/" + entry[0], entry[0] + ".pdf", Integer.parseInt(entry[2]));
            faq.setGroupName(entry[1]);
            realm.insertOrUpdate(faq);
        }

        assertEquals(Arrays.asList("A", "- a1", "- a3", "B", "- b1", "- b2"),
                shown(new FAQListAdapter(main, Utils.getFaqGroups(realm))));
    }

    @Test
    public void registrationListsDocumentsInOrderAndOpensFile() {
        main.findViewById(R.id.registration_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        RegistrationCashobxListActivity activity = Robolectric.buildActivity(RegistrationCashobxListActivity.class, started).setup().get();
        ListView listView = activity.findViewById(R.id.list_view);
        // Two rows in sort order. The adapter holds only names, so each row compares as a plain
        // string.
        assertEquals(2, listView.getCount());
        assertEquals("Заявление о регистрации", listView.getItemAtPosition(0));
        assertEquals("Фискальный накопитель", listView.getItemAtPosition(1));

        // Tapping the second row starts the viewer with that document's name as the title and its
        // file name.
        shadowOf(listView).performItemClick(1);

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewerExtendedActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Фискальный накопитель", viewer.getStringExtra(PDFViewerExtendedActivity.EXTRA_TITLE));
        assertEquals("registration_2.pdf", viewer.getStringExtra(PDFViewerExtendedActivity.EXTRA_FILE_NAME));
    }
}
