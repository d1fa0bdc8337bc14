/*
 * Binds RemedyProjectEntity items to layout_item_remedy rows and caches each row's three text
 * views in a holder kept in the view's tag. Missing code or content shows as blank, while a
 * missing state shows as "Y". The list is held by reference and read on every getCount and getView
 * call.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.RemedyProjectEntity;

import java.util.List;

/**
 * Read-only list of a plan's remedy items, shown in the plan's detail row: code, content and
 * state, one row each.
 */
public class RemedyAdapter extends BaseAdapter {
    private static final String TAG = "YT**RemedyAdapter";
    private final Context context;
    private final List<RemedyProjectEntity> list;

    public RemedyAdapter(Context context, List<RemedyProjectEntity> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_remedy, parent, false);
            holder = new ViewHolder();
            holder.tv_code = convertView.findViewById(R.id.tv_code);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RemedyProjectEntity entity = list.get(position);
        String code = entity.getCode();
        // TextUtils.isEmpty is true for both null and "", so either case clears the field. A
        // recycled row therefore never keeps the previous item's code.
        if (TextUtils.isEmpty(code)) {
            holder.tv_code.setText("");
        } else {
            holder.tv_code.setText(code);
        }
        String content = entity.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.tv_content.setText("");
        } else {
            holder.tv_content.setText(content);
        }
        // An empty state reads as "Y", as in RemedyProjectAdapter.
        String state = entity.getState();
        if (TextUtils.isEmpty(state)) {
            // For example, a state of null or "" shows "Y", while "N" shows "N".
            holder.tv_status.setText("Y");
        } else {
            holder.tv_status.setText(state);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_code;
        TextView tv_content;
        TextView tv_status;
    }
}
