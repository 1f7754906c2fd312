/*
 * RecyclerView adapter that shows ResponseAdapterItem rows and asks the owning BaseListFragment to
 * create each holder. setItems swaps the displayed list and redraws it. Each bind passes the row,
 * its position and the selected index, so the holder can mark the selected row.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ResponseAdapter extends RecyclerView.Adapter<ResponseHolder> {

    public List<ResponseAdapterItem> items;
    public int selectedItem = BaseListFragment.NOT_SELECTED;
    /**
     * Keeps every holder created; entries are only added, never removed.
     */
    List<ResponseHolder> holders;

    private BaseListFragment fragment;

    public ResponseAdapter(List<ResponseAdapterItem> items, BaseListFragment fragment, int selectedItem) {
        this.items = items;
        this.fragment = fragment;
        this.selectedItem = selectedItem;
        holders = new ArrayList<>();
    }

    /**
     * Changes the fragment's search source, not the rows displayed now.
     */
    public void setFullItemList(List<ResponseAdapterItem> items) {
        fragment.setFullItemList(items);
    }

    public void setItems(List<ResponseAdapterItem> items){
        this.items = items;
        // Rebinds every visible row, since no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public ResponseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ResponseHolder holder = fragment.createResponseHolder(parent);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ResponseHolder holder, int position) {
        ResponseAdapterItem item = items.get(position);
        holder.bind(item, position, selectedItem);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered list, not the fragment's full list.
        return items.size();
    }

}
