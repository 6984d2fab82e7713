/*
 * Supplies an expandable list whose groups are title strings, each with TrackItem children looked
 * up in a map keyed by that title. Group order and count come from the list, and child lookups go
 * through the map, so every title must be present as a key. A child row shows the item label with
 * left and right icons chosen from the item's flags; displayMode picks which flags apply. Group
 * headers are plain bold titles, and ids are simple positions.
 */
package nl.bradatec.sanddbuddy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.TrackItem;

public class ChecklistExpandableAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<String> groups;
    /**
     * Each title in groups must have an entry here; a missing key makes getChild and
     * getChildrenCount throw a NullPointerException.
     */
    public HashMap<String, List<TrackItem>> childrenByGroup;
    /**
     * A value of 1 selects icons from enabled, visible and selected; any other value uses
     * favourite and starred.
     */
    int displayMode;
    /**
     * A single holder field shared across calls, overwritten on every getChildView before use.
     */
    ChildViewHolder holder;

    public ChecklistExpandableAdapter(Activity activity, List<String> groups,
                                      HashMap<String, List<TrackItem>> childrenByGroup, int displayMode) {
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.displayMode = displayMode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child index, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // A child row is inflated only without a recycled view; otherwise its holder is read back
        // from the tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.list_row_ez, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.bb_row_title);
            holder.detailsView = (TextView) convertView.findViewById(R.id.bb_row_details);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        TrackItem trackItem = (TrackItem) getChild(groupPosition, childPosition);

        holder.titleView.setText(trackItem.getLabel());
        // The default unchecked icons on both sides are set first, so a recycled row never keeps
        // icons from an earlier item.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_unchecked), null, activity.getResources().getDrawable(R.drawable.ic_unchecked), null);
        // Later checks overwrite earlier ones: an item that is both enabled and visible ends with
        // a cancel icon on the left and an unchecked one on the right.
        if (displayMode == 1) {
            if (trackItem.isEnabled()) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_unchecked), null, activity.getResources().getDrawable(R.drawable.ic_checked), null);
            }
            if (trackItem.isVisible() || trackItem.isSelected()) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_cancel), null, activity.getResources().getDrawable(R.drawable.ic_unchecked), null);
            }
        } else {
            if (trackItem.isFavorite()) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_unchecked), null, activity.getResources().getDrawable(R.drawable.ic_checked), null);
            }
            // Starred takes precedence over favourite in the same way, by being applied last.
            if (trackItem.isStarred()) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_cancel), null, activity.getResources().getDrawable(R.drawable.ic_unchecked), null);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }
        // The header has no holder, so its TextView is looked up again on each call.
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(groupTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change when the data is reordered.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ChildViewHolder {
        TextView titleView;
        TextView detailsView;

    }

}
