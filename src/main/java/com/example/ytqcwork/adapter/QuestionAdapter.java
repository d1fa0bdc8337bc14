/*
 * Adapter for a ListView of QuestionEntity rows. getView inflates item_question for each new row
 * and caches its point label, level button and four edit fields in a ViewHolder. The holder is
 * stored as the row's tag and reused when the ListView passes back a recycled row.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.QuestionEntity;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private static final String TAG = "YT**QuestionAdapter";

    private Context context;
    private List<QuestionEntity> list;
    private OnClickCallBack onClickCallBack;


    public interface OnClickCallBack {
        void onClick(View v, Bundle data);
    }

    /**
     * Keeps the caller's list itself, so getCount follows later changes to it once the ListView is
     * notified.
     */
    public QuestionAdapter(Context context, List<QuestionEntity> list) {
        this.context = context;
        this.list = list;
    }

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

    /**
     * The position serves as the id, so an id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates only when convertView is null; a recycled row gets its holder back from the tag and
     * is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question, null);
            holder = new ViewHolder();
            holder.tv_point = convertView.findViewById(R.id.tv_point);
            holder.bt_level = convertView.findViewById(R.id.bt_level);
            holder.et_reason = convertView.findViewById(R.id.et_reason);
            holder.et_object = convertView.findViewById(R.id.et_object);
            holder.et_name = convertView.findViewById(R.id.et_name);
            holder.et_phone = convertView.findViewById(R.id.et_phone);
            convertView.setTag(holder);
        } else {
            holder = (QuestionAdapter.ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Holds the row's views so that reuse skips findViewById.
     */
    private class ViewHolder {
        TextView tv_point;
        Button bt_level;
        EditText et_reason;
        EditText et_object;
        EditText et_name;
        EditText et_phone;
    }

    public void notifyPositionChange(ListView listView, int position, Bundle bundle) {
        int firstPosition = listView.getFirstVisiblePosition();
        if ((position - firstPosition) >= 0) {
            listView.getChildAt(position);
        }
    }
}
