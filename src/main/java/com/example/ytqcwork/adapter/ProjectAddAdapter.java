/*
 * Displays CheckItemEntity rows as text only: main item, code, content, data, second judge, duty
 * unit and grade, remark and two photo labels. getView recycles rows through a cached ViewHolder
 * and hands all binding to refreshView. refreshView sets every field and visibility on each call,
 * so nothing carries over from the entity a recycled row showed before. No click listeners are
 * attached in this adapter.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckItemEntity;

import java.util.List;

public class ProjectAddAdapter extends BaseAdapter {
    private static final String TAG = "YT**ProjectAddAdapter";
    private Context context;
    private List<CheckItemEntity> list;

    public ProjectAddAdapter(Context context, List<CheckItemEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes to it appear after the next
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable across reordering.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflation and the findViewById lookups happen only for new rows; a recycled row brings
        // its holder in the view tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_project_add, null);
            holder = new ViewHolder();

            holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.tv_main = (TextView) view.findViewById(R.id.tv_main);
            holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            // et_data, et_remark and both photo views are bound as TextView, so this adapter only
            // sets their text and visibility.
            holder.et_data = (TextView) view.findViewById(R.id.et_data);
            holder.second_judge = (TextView) view.findViewById(R.id.second_judge);
            holder.duty_unit = (TextView) view.findViewById(R.id.duty_unit);
            holder.duty_grade = (TextView) view.findViewById(R.id.duty_grade);
            holder.et_remark = (TextView) view.findViewById(R.id.et_remark);
            holder.bt_photo1 = (TextView) view.findViewById(R.id.bt_photo1);
            holder.bt_photo2 = (TextView) view.findViewById(R.id.bt_photo2);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The entity is read fresh on each bind, so changes made to it elsewhere show the next
        // time the row is drawn.
        CheckItemEntity entity = list.get(i);

        refreshView(entity, holder);

        return view;
    }

    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_main;
        TextView tv_code;
        TextView tv_content;
        TextView et_data;
        TextView second_judge;
        TextView duty_unit;
        TextView duty_grade;
        TextView et_remark;
        TextView bt_photo1, bt_photo2;
    }

    /**
     * Every null or empty string is written as empty text rather than skipped, which clears
     * whatever a recycled row still shows.
     */
    private void refreshView(CheckItemEntity entity, ViewHolder holder) {
        String remark = entity.getRemark();
        if (TextUtils.isEmpty(remark)) {
            holder.et_remark.setText( "");
        }else {
            holder.et_remark.setText( remark);
        }

        String data = entity.getData();
        if (TextUtils.isEmpty(data)) {
            holder.et_data.setText( "");
        }else {
            holder.et_data.setText( data);
        }

        String name = entity.getMain_item();
        if (TextUtils.isEmpty(name)) {
            holder.tv_main.setText( "");
        }else {
            holder.tv_main.setText( name);
        }

        String code = entity.getBad_coder();
        if (TextUtils.isEmpty(code)) {
            holder.tv_code.setText( "");
        }else {
            holder.tv_code.setText( code);
        }

        String content = entity.getBad_item();
        if (TextUtils.isEmpty(content)) {
            holder.tv_content.setText( "");
        }else {
            holder.tv_content.setText( content);
        }

        String unit = entity.getDuty_unit();
        if (TextUtils.isEmpty(unit)) {
            holder.duty_unit.setText( "");
        }else {
            holder.duty_unit.setText( unit);
        }

        String grade = entity.getDuty_grade();
        if (TextUtils.isEmpty(grade)) {
            holder.duty_grade.setText( "");
        }else {
            holder.duty_grade.setText( grade);
        }

        // An empty second judge displays "Y" and shows the fields as "Y" does. Only "N" shows duty
        // unit and grade, and "X" hides the data field. INVISIBLE keeps the space, so the row
        // height does not change between states.
        String state = entity.getSecond_judge();
        if (TextUtils.isEmpty(state)) {
            holder.second_judge.setText( "Y");
            holder.duty_unit.setVisibility(View.INVISIBLE);
            holder.duty_grade.setVisibility(View.INVISIBLE);
            holder.et_data.setVisibility(View.VISIBLE);
        }else {
            // Any non-empty judge is shown as is, including values other than Y, N or X; such a
            // value hides duty unit and grade and keeps the data field visible.
            holder.second_judge.setText( state);
            if ("N".equals(state)) {
                holder.duty_unit.setVisibility(View.VISIBLE);
                holder.duty_grade.setVisibility(View.VISIBLE);
            } else {
                holder.duty_unit.setVisibility(View.INVISIBLE);
                holder.duty_grade.setVisibility(View.INVISIBLE);
            }
            // state is non-empty in this branch, so calling equals on it cannot throw.
            if (state.equals("X")) {
                holder.et_data.setVisibility(View.INVISIBLE);
            } else {
                holder.et_data.setVisibility(View.VISIBLE);
            }
        }

        // Each photo label shows its numbered caption while the entity's photo value is null or
        // empty and the shared completion caption once it is set. Example: photo1 set and photo2
        // null gives the completion caption on the first button and the numbered caption on the
        // second.
        String photo1 = entity.getPhoto1();
        if (TextUtils.isEmpty(photo1)) {
            holder.bt_photo1.setText( "拍照1");
        }else {
            holder.bt_photo1.setText( "完成拍照");
        }

        String photo2 = entity.getPhoto2();
        if (TextUtils.isEmpty(photo2)) {
            holder.bt_photo2.setText( "拍照2");
        }else {
            holder.bt_photo2.setText( "完成拍照");
        }
    }
}
