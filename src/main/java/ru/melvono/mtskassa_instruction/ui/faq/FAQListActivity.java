/*
 * Shows the FAQ as an expandable list of groups and their entries, loaded from Realm, and filters
 * it live from a toolbar search view. onCreate opens the Realm instance, keeps one unfiltered copy
 * of the groups and gives the adapter a second list. Each change to the search text builds a new
 * group list and swaps it into the same adapter. The Realm instance opened in onCreate is closed
 * in onDestroy.
 */
package ru.melvono.mtskassa_instruction.ui.faq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.annimon.stream.Stream;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.Utils;

public class FAQListActivity extends AppCompatActivity {

    Realm mRealm;
    protected FAQListAdapter mAdapter;
    private SearchView mSearchView;
    private AutoCompleteTextView mSearchAutoCompleteTextView;
    ScrollView myScroll;
    /**
     * Unfiltered groups; every search starts from this list, and an empty query puts it back into
     * the adapter.
     */
    private ArrayList<ItemGroup> mFullFaqGroups;
    private TextView mNoResultTitleFaq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_faq);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_backbutton);
        setSupportActionBar(toolbar);
        mNoResultTitleFaq = findViewById(R.id.no_result_item);
        mNoResultTitleFaq.setVisibility(View.INVISIBLE);

        getSupportActionBar().setTitle(R.string.faq_title);
        myScroll = findViewById(R.id.scroll);
        // Realm must be initialised before getDefaultInstance is called.
        Realm.init(this);
        mRealm = Realm.getDefaultInstance();
        mFullFaqGroups = Utils.getFaqGroups(mRealm);

        ExpandableListView faqListView = findViewById(R.id.faq_list_view);
        faqListView.setIndicatorBoundsRelative(170, 1200);
        ArrayList<ItemGroup> groups = Utils.getFaqGroups(mRealm);
        mAdapter = new FAQListAdapter(this, groups);
        faqListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_menu_text, menu);
        menu.findItem(R.id.menu_item_favorite).setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        mSearchView =  (SearchView) searchItem.getActionView();
        mSearchView.setIconified(true);
        // The search view's inner text field has no public id, so it is looked up by resource
        // name; a threshold of 1 lets suggestions appear after one typed character.
        mSearchAutoCompleteTextView = mSearchView.findViewById(getResources().getIdentifier("search_src_text", "id", getPackageName()));
        mSearchAutoCompleteTextView.setThreshold(1);
        int options = mSearchView.getImeOptions();
        // Adds the no-extract flag so the keyboard does not open a full-screen editor over the
        // list.
        mSearchView.setImeOptions(options|EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Keeps a group only if some child title contains the query, ignoring case, and
                // copies it with just those children; for example "print" keeps a group holding
                // "Printing a receipt" but drops that group's other entries.
                ArrayList<ItemGroup>  foundGroups = new ArrayList<>();
                Stream.of(mFullFaqGroups).forEach(itemGroup -> {
                    List<ItemChild> childs = Stream.of(itemGroup.children).filter(value -> value.title.toLowerCase().contains(newText.toLowerCase())).toList();
                    if (!childs.isEmpty()) {
                        foundGroups.add(new ItemGroup(itemGroup.title,(ArrayList<ItemChild>)childs));
                    }
                });

                if (newText.isEmpty()) {
                    mAdapter.setmGroups(mFullFaqGroups);
                } else {
                    mAdapter.setmGroups(foundGroups);
                }
                // With empty text every group that has a child matches, so the no-result label
                // shows only when no child title matches.
                if (foundGroups.isEmpty()) {
                    mNoResultTitleFaq.setVisibility(View.VISIBLE);
                } else {
                    mNoResultTitleFaq.setVisibility(View.INVISIBLE);
                }

                mAdapter.notifyDataSetChanged();

                return true;
            }
        });
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's back icon takes the same path as the system back button, which finishes
        // the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }
}
