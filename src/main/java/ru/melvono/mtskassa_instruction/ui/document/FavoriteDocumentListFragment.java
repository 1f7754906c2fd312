/*
 * Follows the same flow as the full document list, but shows only manuals whose isFavorite flag is
 * true, with its own row layout and the shared DocumentResponseHolder. Clicking a row opens the
 * PDF viewer, records analytics and stores the position. When the viewer returns, the list is
 * queried again, so a manual whose flag is no longer true drops out of it.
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

public class FavoriteDocumentListFragment extends BaseListFragment {

    @Override
    public void onFavoriteButtonClick() {
        // Marks the selected item as favorite in Realm and in the adapter. Nothing happens while
        // selectedItemIndex is NOT_SELECTED.
        if (selectedItemIndex != NOT_SELECTED) {
            // Items here come from the favorite-only query, so the index refers to the filtered
            // and searched rows in adapter.items.
            ResponseAdapterItem favoriteItem = adapter.items.get(selectedItemIndex);
            favoriteItem.setFavorite(true);
            String id = favoriteItem.getId();
            // findFirst looks up the stored manual by the item's id. The returned managed object
            // is then changed inside the transaction below.
            ManualRealm manualRealm = realm.where(ManualRealm.class).equalTo("id", id).findFirst();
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
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_favorite_document_item, parent, false);
        return new DocumentResponseHolder(view, this);
    }

    @Override
    public List<ResponseAdapterItem> getItemsFromDatabase() {
        // equalTo on "isFavorite" keeps only flagged manuals; the conversion to adapter items is
        // the same as in the full document list.
        return ResponseAdapterItem.fromDocumentRealmList(realm.where(ManualRealm.class).equalTo("isFavorite", true).findAllSorted("sort"), ListItemActivity.Mode.DOCUMENT);
    }

    @Override
    public void onItemClick(String title, String fileOrVideo, int position) {
        PDFViewerExtendedActivity.start(this, title, fileOrVideo, position);
        sendActionToAnalytics(getString(R.string.instruction_category), getString(R.string.action_view));
        // Stored so that a later favorite-button click acts on this row.
        selectedItemIndex = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads so the list reflects the current favorite flags, with the current search applied.
        // Unlike the full list, no selection is restored from the result.
        adapter.setFullItemList(getItemsFromDatabase());
        setItemsByQueryForSearch(getSearchString());
    }
}
