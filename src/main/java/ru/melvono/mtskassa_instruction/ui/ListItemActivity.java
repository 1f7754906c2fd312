/*
 * Hosts one of three list fragments (documents, videos or favorite documents), switched with the
 * custom bottom bar, under a toolbar with a search field that filters the current fragment. The
 * starting mode comes from the intent extra or from saved state. Each setActive method updates the
 * bar, sets the mode, and reuses the fragment found under the mode's tag or creates a new one.
 * updateFragment then syncs the search text and the title and swaps the container. Search text
 * changes go to the current fragment's setItemsByQueryForSearch. The selection range, the mode and
 * the collapsed state are saved across recreation.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.ui.document.DocumentListFragment;
import ru.melvono.mtskassa_instruction.ui.document.FavoriteDocumentListFragment;
import ru.melvono.mtskassa_instruction.ui.video.VideoListFragment;

public class ListItemActivity extends AppCompatActivity {

    /**
     * The mode travels as its ordinal, and onCreate turns it back with getByOrdinal.
     */
    public static void start(Context context, ListItemActivity.Mode mode) {
        Intent intent = new Intent(context, ListItemActivity.class);
        intent.putExtra(MODE_EXTRA, mode.ordinal());
        context.startActivity(intent);
    }

    private static final String KEY_STARTSELECTION = "KEY_STARTSELECTION";
    private static final String KEY_ENDSELECTION = "KEY_ENDSELECTION";
    private static final String KEY_CURRENTMODE = "KEY_CURRENTMODE";
    private static final String KEY_IS_ICONIFIED = "KEY_IS_ICONIFIED";
    public static final String MODE_EXTRA = "MODE_EXTRA";

    /**
     * Cursor range of the search field, restored from the bundle and applied when the options menu
     * is built.
     */
    private int startselection  = 0;
    private int endselection = 0;

    private Mode currentMode;
    /**
     * Receives the query changes and favorite clicks, and supplies the text shown in the search
     * field.
     */
    private BaseListFragment currentFragment;

    /**
     * Null until onCreateOptionsMenu runs; updateFragment checks for this.
     */
    private AutoCompleteTextView searchAutoCompleteTextView;

    private BottomNavigationView bottomNavigationView;
    private FragmentManager fragmentManager;
    private CustomBottomBar customBottomBar;
    private SearchView searchView;
    /**
     * True means the search view starts collapsed.
     */
    private boolean isIconified = true;

    /**
     * Each mode ties together a menu id, the tag under which its fragment is added to the
     * FragmentManager, and the toolbar title. FAVORITE has the same menu id as DOCUMENT.
     */
    public enum Mode {
        DOCUMENT(R.id.action_instruct, "DOCUMENT_FRAGMENT", "Инструкции"),
        VIDEO(R.id.action_video, "VIDEO_FRAGMENT", "Видеоуроки"),
        FAVORITE(R.id.action_instruct, "FAVORITE_FRAGMENT", "Избранные");

        private int menuId;
        private String fragmentTag;
        private String title;

        Mode(int menuId, String fragmentTag, String title) {
            this.menuId = menuId;
            this.fragmentTag = fragmentTag;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getMenuId() {
            return menuId;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }

        /**
         * Linear scan over the values. Ordinal 1 gives VIDEO, and an unknown ordinal such as 5
         * falls back to DOCUMENT.
         */
        public static Mode getByOrdinal(int ordinal){
            for (Mode mode : Mode.values()) {
                if (mode.ordinal() == ordinal){
                    return mode;
                }
            }
            return DOCUMENT;
        }
    }

    private void setCurrentMode(Mode currentMode){
        this.currentMode = currentMode;
        bottomNavigationView.setSelectedItemId(currentMode.getMenuId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_text);

        Toolbar toolbar = findViewById(R.id.toolbar);
        customBottomBar = findViewById(R.id.customBottomBar);

        toolbar.setNavigationIcon(R.drawable.ic_backbutton);
        setSupportActionBar(toolbar);

        // getBoolean defaults to true, so a bundle without that key keeps the search collapsed.
        if (savedInstanceState != null) {
            startselection = savedInstanceState.getInt(KEY_STARTSELECTION);
            endselection = savedInstanceState.getInt(KEY_ENDSELECTION);
            isIconified = savedInstanceState.getBoolean(KEY_IS_ICONIFIED, true);
            currentMode = Mode.getByOrdinal(savedInstanceState.getInt(KEY_CURRENTMODE));
        }
        else {
            // A fresh start with no extra opens the DOCUMENT mode.
            currentMode = Mode.getByOrdinal(getIntent().getIntExtra(MODE_EXTRA, Mode.DOCUMENT.ordinal()));
        }

        // Must be assigned before the setActive calls below, which look up fragments by tag.
        fragmentManager = getSupportFragmentManager();

        // Only the inactive views get listeners, and the current tab's inactive view is GONE, so
        // only another tab can be tapped to switch.
        customBottomBar.findViewById(R.id.inactive_instruction_button).setOnClickListener( view -> {
            setActiveInstructionButton();
        });

        customBottomBar.findViewById(R.id.inactive_videolesson_button).setOnClickListener( view -> {
            setActiveVideoLessonButton();
        });

        customBottomBar.findViewById(R.id.inactive_favorite_button).setOnClickListener( view -> {
            setActiveFavoriteButton();
        });

        // After recreation the FragmentManager may already hold a fragment under the mode's tag;
        // that fragment is then reused instead of a new one.
        switch (currentMode) {
            case DOCUMENT:
                setActiveInstructionButton();
                break;

            case VIDEO:
                setActiveVideoLessonButton();
                break;

            case FAVORITE:
                setActiveFavoriteButton();
                break;
        }
    }

    private void setActiveInstructionButton() {
        customBottomBar.setActiveInstructionButton();

        currentMode = Mode.DOCUMENT;
        // A fragment found by tag keeps its own search string and selection; otherwise a new one
        // starts with an empty search.
        currentFragment = (BaseListFragment) fragmentManager.findFragmentByTag(currentMode.getFragmentTag());

        if (currentFragment == null){
            currentFragment = new DocumentListFragment();
        }
        updateFragment();
    }

    private void setActiveVideoLessonButton() {
        customBottomBar.setActiveVideoLessonButton();

        currentMode = Mode.VIDEO;
        currentFragment = (BaseListFragment) fragmentManager.findFragmentByTag(currentMode.getFragmentTag());

        if (currentFragment == null){
            currentFragment = new VideoListFragment();
        }
        updateFragment();
    }

    private void setActiveFavoriteButton() {
        customBottomBar.setActiveFavoriteButton();

        currentMode = Mode.FAVORITE;
        currentFragment = (BaseListFragment) fragmentManager.findFragmentByTag(currentMode.getFragmentTag());

        if (currentFragment == null){
            currentFragment = new FavoriteDocumentListFragment();
        }
        updateFragment();
    }

    /**
     * Copies the fragment's search text into the field and moves the cursor to its end, so "abc"
     * leaves the cursor at 3. It then sets the title and shows the fragment.
     */
    private void updateFragment(){
        if (searchAutoCompleteTextView != null){
            searchAutoCompleteTextView.setText(currentFragment.getSearchString());
            searchAutoCompleteTextView.setSelection(currentFragment.getSearchString().length());
        }

        getSupportActionBar().setTitle(currentMode.getTitle());

        // Replacing under the mode's tag lets the next switch find this fragment again. Each
        // switch is added to the back stack, but back and up both finish the activity instead.
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, currentFragment, currentMode.getFragmentTag())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Assumes onCreateOptionsMenu has already set searchAutoCompleteTextView and searchView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_STARTSELECTION, searchAutoCompleteTextView.getSelectionStart());
        outState.putInt(KEY_ENDSELECTION, searchAutoCompleteTextView.getSelectionEnd());
        outState.putInt(KEY_CURRENTMODE, currentMode.ordinal());
        outState.putBoolean(KEY_IS_ICONIFIED, searchView.isIconified());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_text, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setIconified(isIconified);

        // The inner text field of the support SearchView is looked up by its resource name in the
        // app's package.
        searchAutoCompleteTextView = searchView.findViewById(
                getResources().getIdentifier("search_src_text", "id", getPackageName()));

        // Restores the fragment's search text and the cursor range saved before recreation.
        if (currentFragment != null) {
            searchAutoCompleteTextView.setText(currentFragment.getSearchString());
            searchAutoCompleteTextView.setSelection(startselection, endselection);
        }

        // Completion suggestions may appear after one typed character.
        searchAutoCompleteTextView.setThreshold(1);
        int options = searchView.getImeOptions();
        // Adds the no-extract flag to the existing IME options, so the keyboard does not open a
        // full-screen editor in landscape.
        searchView.setImeOptions(options| EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling; filtering already happens
                // on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each edit refilters the current fragment at once; returning true marks the
                // change as handled.
                currentFragment.setItemsByQueryForSearch(newText);
                return true;
            }

        });

        // Removes the width cap so the expanded search can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Marks the row opened last in the current tab as favorite.
        if (item.getItemId() == R.id.menu_item_favorite) {
            currentFragment.onFavoriteButtonClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen outright instead of popping the fragment switches recorded on the back
        // stack.
        finish();
    }

}
