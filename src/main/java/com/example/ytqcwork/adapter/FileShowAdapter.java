package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.ytqcwork.R;

import java.util.List;

/**
 * Lists record file names (bare names, without the folder). Tapping the name or the delete
 * button reports the tapped view and a bundle holding the name under "file".
 */
public class FileShowAdapter extends BaseAdapter {
    private static final String TAG = "YT**FileShowAdapter";
    private final Context context;
    private final List<String> list;
    private OnClickCallBack onClickCallBack;

    public interface OnClickCallBack {
        /**
         * view is tv_file or bt_delete; bundle carries "file", the row's file name.
         */
        void onClick(View view, Bundle bundle);
    }

    public FileShowAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Must be set before any row is tapped; the listeners call it without a null check.
     */
    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_file, parent, false);
            holder = new ViewHolder();
            holder.tv_file = convertView.findViewById(R.id.tv_file);
            holder.bt_delete = convertView.findViewById(R.id.bt_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String file = list.get(position);
        holder.tv_file.setText(file);

        // A new bundle and new listeners per bind, so a recycled row reports the file it shows now.
        final Bundle bundle = new Bundle();
        bundle.putString("file", file);
        holder.tv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallBack.onClick(holder.tv_file, bundle);
            }
        });
        holder.bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallBack.onClick(holder.bt_delete, bundle);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_file;
        Button bt_delete;
    }
}
