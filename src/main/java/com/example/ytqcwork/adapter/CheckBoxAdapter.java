/*
 * Shows a list of CheckedEntity items as check boxes and keeps the selection in two places: the
 * checked flag on each entity and checkBoxIDList, a list holding the texts of checked items. The
 * constructor seeds checkBoxIDList from entities that are already checked, and getView keeps both
 * records in step as the user toggles boxes. Callers read the selection through getCheckBoxIDList.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckedEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {

    private static final String TAG = "YT**CheckBoxAdapter";
    /**
     * Holds getContent texts, not ids; two entities with the same text add two equal entries, and
     * remove drops only the first match.
     */
    private List<String> checkBoxIDList;

    public List<String> getCheckBoxIDList() {
        return checkBoxIDList;
    }

    public void setCheckBoxIDList(List<String> checkBoxIDList) {
        this.checkBoxIDList = checkBoxIDList;
    }

    private Context mContext;
    private List<CheckedEntity> entityList;

    public CheckBoxAdapter(Context context, List<CheckedEntity> list) {
        this.entityList = list;
        this.mContext = context;
        checkBoxIDList = new ArrayList<>();
        // The list must not be null; items that start checked are recorded here, before any row is
        // shown.
        for (CheckedEntity entity : list) {
            if (entity.isChecked()) checkBoxIDList.add(entity.getContent());
        }
    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_checkbox, null);
            holder = new ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            // The tag holds the row's current position and is reset for recycled views below, so
            // the listeners find the entity through the tag, not through a captured index.
            holder.cb.setTag(position);
            final ViewHolder currentHolder = holder;
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int p = (int) currentHolder.cb.getTag();
                    if (isChecked) {
                        entityList.get(p).setChecked(true);
                    } else {
                        entityList.get(p).setChecked(false);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.cb.setTag(position);
        }
        CheckedEntity entity = entityList.get(position);
        String content = entity.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.cb.setText("");
        } else {
            holder.cb.setText(content);
        }
        // The listener is detached before setChecked, so restoring the stored state of a recycled
        // row does not fire it and change the entity or checkBoxIDList.
        holder.cb.setOnCheckedChangeListener(null);
        if (entity.isChecked()) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }

        final ViewHolder currentHolder = holder;
        // Replaces whatever listener the view had, on new and recycled rows alike.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                entityList.get((int) currentHolder.cb.getTag()).setChecked(isChecked);
                // Example: ticking a box labelled "A" marks its entity checked and appends "A";
                // unticking marks it unchecked and removes one "A". Empty content is shown as ""
                // and is added as "".
                if (isChecked) {
                    //更新被选中的cbs
                    checkBoxIDList.add(currentHolder.cb.getText().toString());
                } else {
                    checkBoxIDList.remove(currentHolder.cb.getText().toString());
                }
                for (String checkedContent : checkBoxIDList) {
                    LogModel.i(TAG, checkedContent);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        CheckBox cb;
    }
}
