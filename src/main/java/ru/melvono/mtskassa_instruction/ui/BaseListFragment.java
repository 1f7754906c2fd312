/*
 * An abstract list screen backed by a Realm database. Subclasses supply the rows, the row holders,
 * and the click and favorite handling, while this base class builds the RecyclerView, keeps the
 * unfiltered rows and filters them by a search string. onCreateView loads the rows through
 * getItemsFromDatabase, wraps them in a ResponseAdapter and reapplies the current search.
 * setItemsByQueryForSearch narrows what the adapter shows and toggles the no-result label. The
 * search string and the selected row index survive recreation through the saved-state bundle.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.util.List;

import ru.melvono.mtskassa_instruction.MtsApplication;
import ru.melvono.mtskassa_instruction.R;

public abstract class BaseListFragment extends Fragment {

    /**
     * Sentinel index meaning no row is selected; ResponseAdapter uses it as its default too.
     */
    protected static final int NOT_SELECTED = -1;
    protected static final String EXTRA_QUERY = "EXTRA_QUERY";
    private static final String KEY_SEARCH_STRING ="KEY_SEARCH";
    private static final String KEY_SELECTED_ITEM_INDEX ="KEY_SELECTED_ITEM_INDEX";
    /**
     * Starts empty, which setItemsByQueryForSearch treats as no filter, so a fresh screen shows
     * every row.
     */
    private String searchString ="";

    /**
     * Replaces only the source list for later searches and does not refresh the adapter; the next
     * setItemsByQueryForSearch call shows it. onCreateView overwrites it with a fresh database
     * load.
     */
    public void setFullItemList(List<ResponseAdapterItem> fullItemList) {
        this.fullItemList = fullItemList;
    }

    /**
     * Unfiltered rows. Null when getItemsFromDatabase returned null; then no adapter is built and
     * searches change nothing.
     */
    private List<ResponseAdapterItem> fullItemList;

    public String getSearchString(){
        return searchString;
    }

    protected ResponseAdapter adapter;
    protected Realm realm;

    private RecyclerView recyclerView;
    private TextView noResultTitle;

    /**
     * Set to the hosting activity in onCreateView, so it is null until the first view exists.
     */
    public Context context;

    /**
     * Passed to the adapter when it is created, so a restored index is marked again after
     * recreation.
     */
    protected int selectedItemIndex = NOT_SELECTED;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation there is no bundle, and the empty search and NOT_SELECTED defaults
        // stay.
        if (savedInstanceState != null){
            searchString = savedInstanceState.getString(KEY_SEARCH_STRING);
            selectedItemIndex = savedInstanceState.getInt(KEY_SELECTED_ITEM_INDEX);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SEARCH_STRING, searchString);
        outState.putInt(KEY_SELECTED_ITEM_INDEX, selectedItemIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_list, container, false);

        context = getActivity();

        // Realm.init has to run before getDefaultInstance. The instance opened with the first view
        // serves the later views too and is closed in onDestroy.
        Realm.init(getActivity());
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        noResultTitle = v.findViewById(R.id.no_result_item);

        recyclerView = v.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The rows are reloaded each time the view is rebuilt, so returning to this fragment picks
        // up database changes.
        fullItemList = getItemsFromDatabase();

        if (fullItemList != null) {
            adapter = new ResponseAdapter(fullItemList, this, selectedItemIndex);
            recyclerView.setAdapter(adapter);
            // Reapplies the kept search so a recreated screen shows the same subset. For example,
            // a saved "rep" at once hides every row whose name lacks that text.
            setItemsByQueryForSearch(searchString);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment destroyed before it ever had a view has no instance.
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Called by the adapter for every new row view; the subclass decides its layout.
     */
    public abstract ResponseHolder createResponseHolder(ViewGroup parent);

    /**
     * Rows to show. A null result leaves the list empty and disables searching.
     */
    public abstract List<ResponseAdapterItem> getItemsFromDatabase();

    /**
     * Hook for subclasses when a row is tapped; the category and action strings suit
     * sendActionToAnalytics.
     */
    public abstract void onItemClick(String category, String action, int position);

    /**
     * Matching is a case-insensitive substring test on the row name. For example, with the rows
     * "Cash report" and "Refund", the query "REP" becomes "rep" and keeps only "Cash report".
     */
    public void setItemsByQueryForSearch(String searchString){
        this.searchString = searchString;
        if (fullItemList != null){
            // The label is hidden first, so an empty query always ends with the full list and no
            // label.
            noResultTitle.setVisibility(View.INVISIBLE);
            List<ResponseAdapterItem> list = fullItemList;
            if (!searchString.isEmpty()){
                list = Stream.of(fullItemList)
                        .filter(value -> value.getName().toLowerCase().contains(searchString.toLowerCase()))
                        .toList();

                if (list.isEmpty()){
                    noResultTitle.setVisibility(View.VISIBLE);
                }
                else {
                    noResultTitle.setVisibility(View.INVISIBLE);
                }
            }
            // The adapter gets either the full list itself or a new filtered list; the full list
            // is never altered.
            adapter.setItems(list);
        }
    }

    /**
     * Sends one event hit through the application's default tracker. It needs the fragment
     * attached to an activity, and the application must be of the cast class.
     */
    public void sendActionToAnalytics(String category, String action){
        MtsApplication application = (MtsApplication) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Called from the activity's favorite menu item.
     */
    public abstract void onFavoriteButtonClick();
}
