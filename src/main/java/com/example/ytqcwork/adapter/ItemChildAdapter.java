/*
 * Builds one editable check-item row for each CheckItemChildEntity in a ListView. A row shows the
 * item code, content, units and duty grade, an EditText for measured data, a Spinner for the
 * second judgement, a remark EditText and two photo buttons. Data and remark edits are stored in
 * the entity and saved at once, using the context values taken from the constructor Bundle, and
 * photo taps are handed to the Handler. Views are not reused: getView inflates and wires a fresh
 * row on every call.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.data.PartCheckData;
import com.example.ytqcwork.entity.CheckItemChildEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

/**
 * One row per CheckItemChildEntity. Data and remark edits are saved through PartCheckData, keyed
 * by mfg, pre_date, kind and bad_coder. Photo buttons post message 101 to the handler.
 */
public class ItemChildAdapter extends BaseAdapter {
    private static final String TAG = "YT**ItemChildAdapter";
    private Context context;
    private List<CheckItemChildEntity> list;
    private Handler handler;
    /**
     * mfg, key_no, pre_date and kind are fixed at construction and added to every save bundle the
     * row watchers build.
     */
    private String mfg;
    private String key_no;
    private String pre_date;
    private String kind;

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
        // Item ids are just the row positions.
        return position;
    }

    /**
     * bundle supplies mfg, key_no, pre_date and kind for every save. A missing key leaves the field
     * null.
     */
    public ItemChildAdapter(Context context, Handler handler, Bundle bundle, List<CheckItemChildEntity> list) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.mfg = bundle.getString("mfg");
        this.key_no = bundle.getString("key_no");
        this.pre_date = bundle.getString("pre_date");
        this.kind = bundle.getString("kind");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new row is inflated each time. This means the position tags
        // below always match this call's position, and no listener from an earlier binding remains
        // on these views.
        convertView = LayoutInflater.from(context).inflate(R.layout.lv_check_item_child, null);
        final ViewHolder holder = new ViewHolder();
        holder.ll_item = convertView.findViewById(R.id.ll_item);
        holder.tv_code = convertView.findViewById(R.id.tv_code);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.et_data = convertView.findViewById(R.id.et_data);
        holder.et_data.setTag(position);
        holder.et_data.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every keystroke and saves the full field text through PartCheckData.upData
            // under key "data_value".
            @Override
            public void afterTextChanged(Editable editable) {
                int position = (int) holder.et_remark.getTag();
                CheckItemChildEntity entity = list.get(position);
                // The entity is updated before the save, so the in-memory list and the stored
                // record get the same text.
                entity.setData(editable.toString());
                list.set(position, entity);

                // A new bundle is built on every change and passed to PartCheckData.upData.
                Bundle bundle = new Bundle();
                bundle.putString("mfg",mfg);
                bundle.putString("key_no",key_no);
                bundle.putString("pre_date",pre_date);
                bundle.putString("kind",kind);
                bundle.putString("bad_coder",entity.getBad_coder());
                bundle.putString("data_value",editable.toString());
                PartCheckData.upData(context,bundle);
            }
        });
        holder.sp_second = convertView.findViewById(R.id.sp_second);
        // The spinner gets its position tag, but no selection listener is set on it in this
        // adapter.
        holder.sp_second.setTag(position);
        holder.data_unit = (TextView) convertView.findViewById(R.id.data_unit);
        holder.duty_unit = (TextView) convertView.findViewById(R.id.duty_unit);
        holder.duty_grade = (TextView) convertView.findViewById(R.id.duty_grade);
        holder.et_remark = convertView.findViewById(R.id.et_remark);
        holder.et_remark.setTag(position);
        holder.et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every keystroke and saves the full remark through PartCheckData.upRemark
            // under key "remark_value".
            @Override
            public void afterTextChanged(Editable editable) {
                int position = (int) holder.et_remark.getTag();
                CheckItemChildEntity entity = list.get(position);
                entity.setRemark(editable.toString());
                list.set(position, entity);

                // Built the same way as the data bundle, with remark_value in place of data_value,
                // and passed to PartCheckData.upRemark.
                Bundle bundle = new Bundle();
                bundle.putString("mfg",mfg);
                bundle.putString("key_no",key_no);
                bundle.putString("pre_date",pre_date);
                bundle.putString("kind",kind);
                bundle.putString("bad_coder",entity.getBad_coder());
                bundle.putString("remark_value",editable.toString());
                PartCheckData.upRemark(context,bundle);
            }
        });
        holder.bt_photo1 = convertView.findViewById(R.id.bt_photo1);
        holder.bt_photo2 = convertView.findViewById(R.id.bt_photo2);
        convertView.setTag(holder);

        // Binding starts only after both watchers are attached.
        final CheckItemChildEntity childEntity = list.get(position);

        final String bad_coder = childEntity.getBad_coder();
        if (TextUtils.isEmpty(bad_coder)) {
            holder.tv_code.setText("");
        } else {
            holder.tv_code.setText(bad_coder);
        }

        if (TextUtils.isEmpty(childEntity.getBad_item())) {
            holder.tv_content.setText("");
        } else {
            holder.tv_content.setText(childEntity.getBad_item());
        }

        String tempUnit = childEntity.getData_unit();
        // An empty data unit hides the data field with INVISIBLE, so the row keeps its layout
        // width; the stored data is not shown then.
        if (TextUtils.isEmpty(tempUnit)) {
            holder.data_unit.setText("");
            holder.et_data.setVisibility(View.INVISIBLE);

        } else {
            holder.data_unit.setText(tempUnit);
            holder.et_data.setVisibility(View.VISIBLE);
            // Both watchers are already attached, so setText on et_data here and on et_remark
            // below runs them and writes the current value back through PartCheckData while the
            // row is being bound.
            if (TextUtils.isEmpty(childEntity.getData())) {
                holder.et_data.setText("");
            } else {
                holder.et_data.setText(childEntity.getData());
            }
        }

        String temp_duty_grade = childEntity.getDuty_grade();
        if (TextUtils.isEmpty(temp_duty_grade)) {
            holder.duty_grade.setText("");
        } else {
            holder.duty_grade.setText(temp_duty_grade);
        }

        String temp_duty_unit = childEntity.getDuty_unit();
        if (TextUtils.isEmpty(temp_duty_unit)) {
            holder.duty_unit.setText("");
        } else {
            holder.duty_unit.setText(temp_duty_unit);
        }

        // Second judgement maps "Y" or empty to item 0, "N" to 1 and "X" to 2. Any other value
        // leaves the freshly inflated spinner on its default selection.
        if (TextUtils.isEmpty(childEntity.getSecond_judge())) {
            holder.sp_second.setSelection(0);
        } else {
            switch (childEntity.getSecond_judge()) {
                case "Y":
                    holder.sp_second.setSelection(0);
                    break;
                case "N":
                    holder.sp_second.setSelection(1);
                    break;
                case "X":
                    holder.sp_second.setSelection(2);
                    break;
            }
        }

        if (TextUtils.isEmpty(childEntity.getRemark())) {
            holder.et_remark.setText("");
        } else {
            holder.et_remark.setText(childEntity.getRemark());
        }

        LogModel.i(TAG, "get_photo1():" + childEntity.getPhoto1());
        // A photo button shows the completed text when its photo field is non-empty, and otherwise
        // its take-photo prompt.
        if (TextUtils.isEmpty(childEntity.getPhoto1())) {
            holder.bt_photo1.setText(context.getString(R.string.take_photo1));
        } else {
            holder.bt_photo1.setText(context.getString(R.string.photo_completed));
        }

        if (TextUtils.isEmpty(childEntity.getPhoto2())) {
            holder.bt_photo2.setText(context.getString(R.string.take_photo2));
        } else {
            holder.bt_photo2.setText(context.getString(R.string.photo_completed));
        }

        try {

            holder.bt_photo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogModel.i(TAG, "220");
                    Bundle bundle = new Bundle();
                    // The bundle identifies the photo by bad_coder plus slot "01" for the first
                    // button or "02" for the second.
                    bundle.putString("photo_code", bad_coder);
                    bundle.putString("photo_position", "01");
                    // obtainMessage puts the bundle in the message's obj, so the receiver has to
                    // cast msg.obj to Bundle.
                    handler.sendMessage(handler.obtainMessage(101, bundle));
                    // The label switches to completed as soon as the message is sent, before the
                    // handler has done anything with it.
                    holder.bt_photo1.setText(context.getString(R.string.photo_completed));
                }
            });

            holder.bt_photo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("photo_code", bad_coder);
                    bundle.putString("photo_position", "02");
                    handler.sendMessage(handler.obtainMessage(101, bundle));
                    holder.bt_photo2.setText(context.getString(R.string.photo_completed));
                }
            });
        } catch (Exception e) {
            // Any exception while wiring the photo listeners is logged, and the row is still
            // returned.
            LogModel.printLog(TAG, e);
        }
        return convertView;
    }

    /**
     * Used only within a single getView call and stored in the row tag; nothing reads that tag
     * back, since rows are never recycled.
     */
    private static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_code;
        TextView tv_content;
        TextView data_unit;
        TextView duty_unit;
        TextView duty_grade;
        Button bt_photo1;
        Button bt_photo2;
        EditText et_data;
        Spinner sp_second;
        EditText et_remark;
    }
}
