/*
 * Binds a list of CheckItemEntity records to check rows with text, judgement buttons, data and
 * remark fields and photo buttons. getView reuses rows through a ViewHolder kept in the view's tag
 * and sets each bound field on every call, so a recycled row takes on the new record's values.
 * Each record's color_flag decides whether the row shows the main item and first judgement or the
 * detail block and second judgement. notifyPositionChange reaches into a row already on screen to
 * show its duty buttons without rebinding the list.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

public class CheckTabAdapter extends BaseAdapter {
    private static final String TAG = "YT**CheckTabAdapter";
    private List<CheckItemEntity> list;
    private Context context;
    private OnClickCallBack onClickCallBack;

    public CheckTabAdapter(Context context, List<CheckItemEntity> list) {
        super();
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        //动态设置间隔的颜色
        if (convertView == null) {
            //加载布局文件，转变为view对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_tab, null);
            holder = new ViewHolder();

            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);

            holder.tv_main = (TextView) convertView.findViewById(R.id.tv_main);

            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            holder.first_judge = (Button) convertView.findViewById(R.id.first_judge);
            holder.second_judge = (Button) convertView.findViewById(R.id.second_judge);
            holder.data_unit = (TextView) convertView.findViewById(R.id.data_unit);
            holder.duty_unit = (Button) convertView.findViewById(R.id.duty_unit);
            holder.duty_grade = (Button) convertView.findViewById(R.id.duty_grade);
            holder.et_data = (TextView) convertView.findViewById(R.id.et_data);
            holder.et_remark = (TextView) convertView.findViewById(R.id.et_remark);
            holder.bt_photo1 = (Button) convertView.findViewById(R.id.bt_photo1);
            holder.bt_photo2 = (Button) convertView.findViewById(R.id.bt_photo2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Logs only every 50th position (0, 50, 100, ...), which traces scrolling without one line
        // per row.
        if ((position % 50) == 0)
            LogModel.i(TAG, "position:" + position);

        CheckItemEntity childEntity = list.get(position);

        // Only 0 and 1 are handled; for any other value the row keeps the background and
        // visibility left by the record that used the view before.
        switch (childEntity.getColor_flag()) {
            // Flag 0: main item and first judgement shown, second judgement removed from layout,
            // detail block invisible but still taking space.
            case 0:
                //空相
                holder.ll_item.setBackgroundResource(R.color.bg03);
                holder.tv_main.setVisibility(View.VISIBLE);
                holder.first_judge.setVisibility(View.VISIBLE);
                holder.second_judge.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.INVISIBLE);
                break;
            // Flag 1: the reverse, with tv_main invisible but keeping its space so the detail
            // columns stay aligned.
            case 1:
                //实相
                holder.ll_item.setBackgroundResource(R.color.bg01);
                holder.tv_main.setVisibility(View.INVISIBLE);
                holder.first_judge.setVisibility(View.GONE);
                holder.second_judge.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.VISIBLE);
                break;
        }

        String main_item = childEntity.getMain_item();
        if (TextUtils.isEmpty(main_item)) {
            holder.tv_main.setText("");
        } else {
            holder.tv_main.setText(main_item);
        }

        String first_Judge = childEntity.getFirst_judge();
        if (TextUtils.isEmpty(first_Judge)) {
            // An empty first judgement is displayed as "Y".
            holder.first_judge.setText("Y");
        } else {
            holder.first_judge.setText(first_Judge);
        }

        String bad_coder = childEntity.getBad_coder();
        if (TextUtils.isEmpty(bad_coder)) {
            holder.tv_code.setText("");
        } else {
            holder.tv_code.setText(bad_coder);
        }

        // Duty unit and grade are shown only when the second judgement is exactly "N": "" displays
        // "Y" with both hidden, "N" shows both, "Y" hides both.
        String second_judge = childEntity.getSecond_judge();
        if (TextUtils.isEmpty(second_judge)) {
            holder.second_judge.setText("Y");
            holder.duty_unit.setVisibility(View.INVISIBLE);
            holder.duty_grade.setVisibility(View.INVISIBLE);
        } else {
            holder.second_judge.setText(second_judge);
            if ("N".equals(second_judge)) {
                holder.duty_unit.setVisibility(View.VISIBLE);
                holder.duty_grade.setVisibility(View.VISIBLE);
            } else {
                holder.duty_unit.setVisibility(View.INVISIBLE);
                holder.duty_grade.setVisibility(View.INVISIBLE);
            }
        }

        String bad_item = childEntity.getBad_item();
        if (TextUtils.isEmpty(bad_item)) {
            holder.tv_content.setText("");
        } else {
            holder.tv_content.setText(bad_item);
        }

        // The data field is shown only when the record has a unit, so a record without a unit
        // never shows its data.
        String tempUnit = childEntity.getData_unit();
        if (TextUtils.isEmpty(tempUnit)) {
            holder.data_unit.setText("");
            holder.et_data.setVisibility(View.INVISIBLE);
        } else {
            holder.data_unit.setText(tempUnit);
            holder.et_data.setVisibility(View.VISIBLE);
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

        String remark = childEntity.getRemark();
        if (remark != null && remark.length() > 0) {
            holder.et_remark.setText(remark);
        } else {
            holder.et_remark.setText("");
        }
        String data = childEntity.getData();
        if (data != null && data.length() > 0) {
            holder.et_data.setText(childEntity.getData());
        } else {
            holder.et_data.setText("");
        }

        // Each photo button shows its take-photo prompt until the record holds a non-empty photo
        // value, then the completed label.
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

        return convertView;
    }

    /**
     * Turns an adapter index into an index among the on-screen children: with the first visible
     * row 10 and itemIndex 13 the child is at 3. Rows scrolled above give a negative offset and
     * are skipped; rows below the last visible one give a null child and return.
     */
    public void notifyPositionChange(ListView listView, int itemIndex) {
        int visiblePos = listView.getFirstVisiblePosition();
        int offset = itemIndex - visiblePos;

        // 只有在可见区域才更新。因为只有可见区域的 Item 才会在执行 getView() 方法。
        if (offset >= 0) {
            View view = listView.getChildAt(offset);
            if (view == null) {
                return;
            }
            CheckTabAdapter.ViewHolder vh = (CheckTabAdapter.ViewHolder) view.getTag();
            // Only makes the duty buttons visible; the next getView for this row sets their
            // visibility again from second_judge.
            vh.duty_grade.setVisibility(View.VISIBLE);
            vh.duty_unit.setVisibility(View.VISIBLE);
        }
    }

    private class ViewHolder {
        LinearLayout ll_item, ll_main, ll_child;
        TextView tv_main;
        TextView tv_content;
        TextView tv_code;
        Button first_judge;
        Button second_judge;
        TextView data_unit;
        Button duty_unit;
        Button duty_grade;
        TextView et_data;
        TextView et_remark;
        Button bt_photo1;
        Button bt_photo2;
    }

    /**
     * Callback receiving the clicked view and a Bundle; it is stored through setOnClickCallBack.
     */
    public interface OnClickCallBack {
        void onClick(View view, Bundle bundle);
    }
}
