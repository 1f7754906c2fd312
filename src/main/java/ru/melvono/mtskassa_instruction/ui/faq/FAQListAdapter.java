/*
 * Adapter for an ExpandableListView over ItemGroup objects, each holding ItemChild entries with a
 * title and a file name. Groups and children are looked up by position in mGroups, and their ids
 * are those positions. Each row is a platform simple layout whose TextView shows the title. A
 * child row's click opens PDFViewerExtendedActivity with that child's title and file name.
 */
package ru.melvono.mtskassa_instruction.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.melvono.mtskassa_instruction.ui.pdf_viewer.PDFViewerExtendedActivity;

/**
 * FAQ groups with their entries; tapping an entry opens its file in the document viewer.
 */
public class FAQListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<ItemGroup> mGroups;

    public FAQListAdapter(Context context, ArrayList<ItemGroup> groups) {
        mContext = context;
        mGroups = groups;
    }

    /**
     * Swaps the list only and does not notify observers, so the view keeps its old rows until
     * notifyDataSetChanged is called.
     */
    public void setmGroups(ArrayList<ItemGroup> groups) {
        mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).children.size();
    }

    @Override
    public ItemGroup getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public ItemChild getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group: child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) inflate(android.R.layout.simple_expandable_list_item_1, convertView, parent);
        view.setText(getGroup(groupPosition).title);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemChild child = getChild(groupPosition, childPosition);
        TextView view = (TextView) inflate(android.R.layout.simple_list_item_1, convertView, parent);
        view.setText(child.title);
        // The listener is set again on every bind, so a recycled view opens the child it shows
        // now, not the one it was first built for.
        view.setOnClickListener(v -> PDFViewerExtendedActivity.start(mContext, child.title, child.fileName));
        return view;
    }

    private View inflate(int layout, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to reuse. attachToRoot is false, so the layout gets
        // the list's layout params but the list adds the view itself.
        return convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
