/*
 * Base row holder for the list fragments. The constructor finds the title text and icon views
 * once, and bind fills them from a ResponseAdapterItem each time the row is reused. bind also
 * stores the item's file name and position in public fields, so subclass click handlers can pass
 * them back to the owning fragment.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.melvono.mtskassa_instruction.R;

public abstract class ResponseHolder extends RecyclerView.ViewHolder {

    public ImageView titleImageView;
    public TextView titleTextView;
    protected BaseListFragment fragment;
    public View view;
    /**
     * Set by bind and null until the first bind.
     */
    public String fileOrVideo;
    public int position;

    public ResponseHolder(View itemView, BaseListFragment fragment) {
        super(itemView);
        view = itemView;
        titleTextView = itemView.findViewById(R.id.titleTextView);
        titleImageView = itemView.findViewById(R.id.titleImageView);
        this.fragment = fragment;
    }

    public void bind(ResponseAdapterItem item, int position, int selectedItem) {
        titleTextView.setText(item.getName());
        fileOrVideo = item.getFileName();
        this.position = position;
        // Both branches set both the color and the image, because a recycled holder can still show
        // the previous item's favorite look.
        if (item.isFavorite()) {
            titleTextView.setTextColor(fragment.getResources().getColor(R.color.colorDarkRed));
            titleImageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.favorite));
        } else {
            titleTextView.setTextColor(fragment.getResources().getColor(R.color.colorText));
            titleImageView.setImageDrawable(null);
        }
        // selectedItem is compared with this row's adapter position, so a selectedItem of 3
        // highlights only the row bound at position 3.
        if (position == selectedItem) {
            view.setBackgroundColor(fragment.getResources().getColor(R.color.colorLightPink));
        } else {
            view.setBackgroundColor(fragment.getResources().getColor(R.color.colorWhite));
        }
    }
}
