/*
 * Lists every stored manual from Realm, sorted by "sort", and lets the user open one in the PDF
 * viewer or mark the selected one as favorite. Clicking a row starts the viewer, logs an analytics
 * action and stores the position in selectedItemIndex; the favorite button then uses that index.
 * When the viewer returns, the list is reloaded and the row it returns as POSITION is highlighted.
 */
package ru.melvono.mtskassa_instruction.ui.document;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.model.ManualRealm;
import ru.melvono.mtskassa_instruction.ui.BaseListFragment;
import ru.melvono.mtskassa_instruction.ui.ListItemActivity;
import ru.melvono.mtskassa_instruction.ui.ResponseAdapterItem;
import ru.melvono.mtskassa_instruction.ui.ResponseHolder;
import ru.melvono.mtskassa_instruction.ui.pdf_viewer.PDFViewerExtendedActivity;

public class DocumentListFragment extends BaseListFragment {

    /**
     * Row highlighted when the returned intent has no POSITION extra.
     */
    private final int DEFAULT_POSITION = 0;

    @Override
    public void onFavoriteButtonClick() {
        // NOT_SELECTED means no item is selected, and the click then does nothing.
        if (selectedItemIndex != NOT_SELECTED) {
            // selectedItemIndex indexes adapter.items, the rows currently shown, which may be a
            // search-filtered subset of the full list.
            ResponseAdapterItem favoriteItem = adapter.items.get(selectedItemIndex);
            favoriteItem.setFavorite(true);
            String id = favoriteItem.getId();
            ManualRealm manualRealm = realm.where(ManualRealm.class).equalTo("id", id).findFirst();
            // The flag is written inside a transaction, as Realm requires for changes to managed
            // objects. The adapter item is updated separately, so the row turns red without a
            // reload.
            realm.beginTransaction();
            manualRealm.setFavorite(true);
            realm.insertOrUpdate(manualRealm);
            realm.commitTransaction();
            adapter.items.set(selectedItemIndex, favoriteItem);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ResponseHolder createResponseHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_document_item, parent, false);
        return new DocumentResponseHolder(view, this);
    }

    @Override
    public List<ResponseAdapterItem> getItemsFromDatabase() {
        return ResponseAdapterItem.fromDocumentRealmList(realm.where(ManualRealm.class).findAllSorted("sort"), ListItemActivity.Mode.DOCUMENT);
    }

    @Override
    public void onItemClick(String title, String fileOrVideo, int position) {
        PDFViewerExtendedActivity.start(this, title, fileOrVideo, position);
        sendActionToAnalytics(getString(R.string.instruction_category), getString(R.string.action_view));
        // Set after the viewer is launched. onFavoriteButtonClick reads the same index.
        selectedItemIndex = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from Realm so that both the shown items and the full list match the stored state
        // again, and applies the current search, so the rows are still those the position refers to.
        adapter.setFullItemList(getItemsFromDatabase());
        setItemsByQueryForSearch(getSearchString());
        // The viewer's returned POSITION becomes the highlighted row. If it returns 5, bind colors
        // the row at position 5.
        adapter.selectedItem = data.getIntExtra("POSITION", DEFAULT_POSITION);
        adapter.notifyDataSetChanged();
    }
}
