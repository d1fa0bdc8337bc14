/*
 * Binds RelateDataEntity rows to the layout_relate_data table. Each getView call either inflates a
 * row and caches its seven views in a ViewHolder, or reuses the holder from a recycled view. It
 * then copies the six text fields and picks the background from bg. The list is kept as given, so
 * changes to it show once the owner refreshes the adapter.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.RelateDataEntity;

import java.util.List;

/**
 * Table of the related data of one mfg: item number, two name/spec pairs and type per row. The
 * row's bg picks its background: 1 (the header RelateData puts first) is shaded, 0 is plain.
 */
public class RelateDataAdapter extends BaseAdapter {
    private static final String TAG = "YT**RelateDataAdapter";
    private final Context context;
    private final List<RelateDataEntity> list;

    public RelateDataAdapter(Context context, List<RelateDataEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row layout params that fit the
            // list, while leaving the list to attach the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_relate_data, parent, false);
            holder = new ViewHolder();
            holder.ll_item = convertView.findViewById(R.id.ll_item);
            holder.tv_num = convertView.findViewById(R.id.tv_num);
            holder.tv_name1 = convertView.findViewById(R.id.tv_name1);
            holder.tv_item1 = convertView.findViewById(R.id.tv_item1);
            holder.tv_name2 = convertView.findViewById(R.id.tv_name2);
            holder.tv_item2 = convertView.findViewById(R.id.tv_item2);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, so a recycled row shows nothing left over from
        // the entity it showed before.
        RelateDataEntity entity = list.get(position);
        holder.tv_num.setText(entity.getNum());
        holder.tv_name1.setText(entity.getName1());
        holder.tv_item1.setText(entity.getItem1());
        holder.tv_name2.setText(entity.getName2());
        holder.tv_item2.setText(entity.getItem2());
        holder.tv_type.setText(entity.getType());
        // Set on every bind, so a recycled row never keeps the header shading.
        if (entity.getBg() == 1) {
            // Only bg 1 is shaded; 0 or any other value gets the plain bg01 colour.
            holder.ll_item.setBackgroundResource(R.color.lightblue);
        } else {
            holder.ll_item.setBackgroundResource(R.color.bg01);
        }
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_num;
        TextView tv_name1;
        TextView tv_item1;
        TextView tv_name2;
        TextView tv_item2;
        TextView tv_type;
    }
}
