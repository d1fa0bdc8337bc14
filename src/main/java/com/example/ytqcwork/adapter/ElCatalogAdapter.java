package com.example.ytqcwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.GroupCatalogEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Catalog of the inspection side menu. Each GroupCatalogEntity is a group row (目录一, 目录二);
 * its children are the up_check_item rows as maps. A child row shows the item's icon (by its
 * "icon" code) and its check_item name in tv_name, which DetailActivity reads to pick the page.
 */
public class ElCatalogAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "YT**ElCatalogAdapter";
    private final ArrayList<GroupCatalogEntity> groups;
    private final LayoutInflater inflater;

    public ElCatalogAdapter(Context context, ArrayList<GroupCatalogEntity> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * A group whose children were never set (an empty catalog) has no rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<Map<String, Object>> children = groups.get(groupPosition).getChildren();
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_item_txt, parent, false);
            holder = new GroupHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_expand = convertView.findViewById(R.id.iv_expand);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.tv_name.setText(groups.get(groupPosition).getTitle());
        if (isExpanded) {
            holder.iv_expand.setImageResource(R.drawable.arrow_up);
        } else {
            holder.iv_expand.setImageResource(R.drawable.arrow_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_item_icon, parent, false);
            holder = new ChildHolder();
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_expand = convertView.findViewById(R.id.iv_expand);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        Map<String, Object> map = groups.get(groupPosition).getChildren().get(childPosition);
        // CatalogData stores "name" as a String and "icon" as an Integer.
        holder.tv_name.setText((String) map.get("name"));
        Object icon = map.get("icon");
        int code = icon == null ? 0 : (Integer) icon;
        // CatalogData seeds codes 1 to 4 (1 for every catalog-1 item); any other code shows no
        // icon.
        switch (code) {
            case 1:
                holder.iv_icon.setImageResource(R.drawable.menu_check1);
                break;
            case 2:
                holder.iv_icon.setImageResource(R.drawable.menu_check2);
                break;
            case 3:
                holder.iv_icon.setImageResource(R.drawable.menu_check3);
                break;
            case 4:
                holder.iv_icon.setImageResource(R.drawable.menu_check4);
                break;
            default:
                holder.iv_icon.setImageDrawable(null);
                break;
        }
        // A tap on a child opens its page.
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
        TextView tv_name;
        ImageView iv_expand;
    }

    static class ChildHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_expand;
    }
}
