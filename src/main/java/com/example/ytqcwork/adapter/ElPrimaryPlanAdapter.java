/*
 * Builds the two-level plan menu from parallel lists. Group rows use expand_item_icon, with an
 * icon, a title and an optional arrow. Child rows use expand_item_txt, with a title and a right
 * arrow. Every lookup goes by position: the group position picks both the PrimaryParentEntity and
 * its child list. Row views are recycled through a holder kept in the view's tag.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.PrimaryChildEntity;
import com.example.ytqcwork.entity.PrimaryParentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu of the plan list. Each PrimaryParentEntity is a group row (icon and title); the list
 * at the same index of childList holds its PrimaryChildEntity rows (one per check kind). Groups
 * with row_expand 1 show an up/down arrow; the others show none.
 */
public class ElPrimaryPlanAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "YT**ElPrimaryPlanAdapter";
    private final List<PrimaryParentEntity> groupList;
    private final ArrayList<List<PrimaryChildEntity>> childList;
    private final LayoutInflater inflater;

    /**
     * childList must have one list (possibly empty) for every group, index for index.
     */
    public ElPrimaryPlanAdapter(Context context, List<PrimaryParentEntity> groupList, ArrayList<List<PrimaryChildEntity>> childList) {
        // One inflater, taken from the context, is reused for every row built later.
        this.inflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.childList = childList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childList is indexed by group position, so a group without a matching list makes get
        // throw IndexOutOfBoundsException.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so only the pair of group and child positions
        // tells rows apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 一级菜单：图标、标题，可展开的显示箭头
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // A recycled view already carries its GroupHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_item_icon, parent, false);
            holder = new GroupHolder();
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_expand = convertView.findViewById(R.id.iv_expand);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        PrimaryParentEntity entity = groupList.get(groupPosition);
        // row_icon is passed straight to setImageResource, so it must hold a drawable resource id,
        // not a code.
        holder.iv_icon.setImageResource(entity.getRow_icon());
        holder.tv_name.setText(entity.getTitle());
        // Any row_expand value other than 1 hides the arrow, whatever the expanded state.
        if (entity.getRow_expand() == 1) {
            holder.iv_expand.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.iv_expand.setImageResource(R.drawable.arrow_up);
            } else {
                holder.iv_expand.setImageResource(R.drawable.arrow_down);
            }
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so titles stay in the same place
            // across groups. It must be set on every bind, because a recycled view may come from a
            // row that showed the arrow.
            holder.iv_expand.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 二级菜单：检查别标题
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_item_txt, parent, false);
            holder = new ChildHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_expand = convertView.findViewById(R.id.iv_expand);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Same positional lookup as getChildrenCount: the group picks the list and the child picks
        // the entry.
        PrimaryChildEntity entity = childList.get(groupPosition).get(childPosition);
        holder.tv_name.setText(entity.getTitle());
        // A tap on a child opens that kind's plan list.
        holder.iv_expand.setImageResource(R.drawable.arrow_right);
        return convertView;
    }

    /**
     * Children must be selectable, or the list never reports child clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_expand;
    }

    static class ChildHolder {
        TextView tv_name;
        ImageView iv_expand;
    }
}
