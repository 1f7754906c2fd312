/*
 * Lists videos read from Realm in the order of their "sort" field, drawing each row with a
 * VideoResponseHolder bound to this fragment. Clicking a row stores its position and opens the
 * player. The favorite button then marks the video at that stored position as favorite in both the
 * list and the database.
 */
package ru.melvono.mtskassa_instruction.ui.video;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.model.VideoRealm;
import ru.melvono.mtskassa_instruction.ui.BaseListFragment;
import ru.melvono.mtskassa_instruction.ui.ResponseAdapterItem;
import ru.melvono.mtskassa_instruction.ui.ResponseHolder;

public class VideoListFragment extends BaseListFragment {

    @Override
    public void onFavoriteButtonClick() {
        // NOT_SELECTED means no video has been opened yet; onItemClick sets the index.
        if (selectedItemIndex != NOT_SELECTED) {
            ResponseAdapterItem videoResponseItem = adapter.items.get(selectedItemIndex);
            videoResponseItem.setFavorite(true);
            String id = videoResponseItem.getId();
            // The adapter item carries only the id, so the Realm record is fetched by it and
            // changed inside a write transaction.
            VideoRealm videoRealm = realm.where(VideoRealm.class).equalTo("id", id).findFirst();
            realm.beginTransaction();
            videoRealm.setFavorite(true);
            realm.insertOrUpdate(videoRealm);
            realm.commitTransaction();
            // Refreshes the list so the selected row shows its new favorite state.
            adapter.items.set(selectedItemIndex, videoResponseItem);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public ResponseHolder createResponseHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_item, parent, false);
        return new VideoResponseHolder(view, this);
    }

    @Override
    public List<ResponseAdapterItem> getItemsFromDatabase() {
        return ResponseAdapterItem.fromVideoItemRealmList(realm.where(VideoRealm.class).findAllSorted("sort"));
    }


    /**
     * True when at least one installed activity can handle the intent; a null or empty query
     * result gives false.
     */
    public boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo =
                getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    @Override
    public void onItemClick(String title, String fileOrVideo, int position) {
            // Remembered so a later favorite-button press applies to this video.
            selectedItemIndex = position;
            sendActionToAnalytics(getString(R.string.video_category), getString(R.string.action_view));
            VideoPlayerActivity.start(this, title, fileOrVideo);
    }

}
