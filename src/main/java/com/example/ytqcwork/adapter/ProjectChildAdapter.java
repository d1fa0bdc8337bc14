/*
 * Displays ProjectChildEntity rows as text only: code, content, data with its unit, second judge,
 * duty unit and grade, remark and two photo labels, plus two visual cues. getView recycles rows
 * through a cached ViewHolder, and refreshView rewrites every text, visibility, background and
 * color on each bind. Data visibility is decided in two steps: the param value sets it first, then
 * a non-empty second judge may override it. The first photo button's background and the content's
 * text color follow the entity's need-photo and need-color flags.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

public class ProjectChildAdapter extends BaseAdapter {
    private static final String TAG = "YT**ProjectChildAdapter";
    private final Context context;
    /**
     * The caller's list is kept rather than copied, so the caller's later changes to it show after
     * notifyDataSetChanged.
     */
    private final List<ProjectChildEntity> list;

    public ProjectChildAdapter(Context context, List<ProjectChildEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows are inflated and their views cached in a ViewHolder kept as the tag; recycled
        // rows read that holder back.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_project_child, null);
            holder = new ViewHolder();

            holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            // et_data and the photo views are bound as TextView, so this adapter only changes
            // their text, visibility and background.
            holder.et_data = (TextView) view.findViewById(R.id.et_data);
            holder.data_unit = (TextView) view.findViewById(R.id.data_unit);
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
        ProjectChildEntity entity = list.get(i);

        refreshView(entity, holder);

        return view;
    }

    /**
     * Holds one row's views for reuse; refreshView writes to every field except ll_item.
     */
    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_code;
        TextView tv_content;
        TextView et_data;
        TextView data_unit;
        TextView second_judge;
        TextView duty_unit;
        TextView duty_grade;
        TextView et_remark;
        TextView bt_photo1, bt_photo2;
    }

    /**
     * The blocks run in a fixed order: the param block sets data visibility before the judge
     * block, which may override it. Swapping them would change which rule decides whether data is
     * shown.
     */
    private void refreshView(ProjectChildEntity entity, ViewHolder holder) {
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

        // param fills the unit label beside the data. Example: param null with an empty judge
        // leaves et_data hidden and the judge showing Y.
        String data_unit = entity.getParam();
        if (TextUtils.isEmpty(data_unit)) {
            holder.data_unit.setText( "");
            holder.et_data.setVisibility(View.INVISIBLE);
        }else {
            holder.data_unit.setText( data_unit);
            holder.et_data.setVisibility(View.VISIBLE);
        }

        // After this block, state "X" hides et_data. Any other non-empty state shows it only when
        // param is non-empty. An empty state keeps what the param branch set and hides duty unit
        // and grade. Example: param "mm" with state "N" makes data, duty unit and duty grade all
        // visible.
        String state = entity.getSecond_judge();
        if (TextUtils.isEmpty(state)) {
            holder.second_judge.setText( "Y");
            holder.duty_unit.setVisibility(View.INVISIBLE);
            holder.duty_grade.setVisibility(View.INVISIBLE);
        }else {
            holder.second_judge.setText(state);
            if ("N".equals(state)) {
                holder.duty_unit.setVisibility(View.VISIBLE);
                holder.duty_grade.setVisibility(View.VISIBLE);
            } else {
                holder.duty_unit.setVisibility(View.INVISIBLE);
                holder.duty_grade.setVisibility(View.INVISIBLE);
            }
            if ("X".equals(state)) {
                holder.et_data.setVisibility(View.INVISIBLE);
            } else {
                // This is the same test as the TextUtils.isEmpty check on param above, so for
                // judges other than X the param decision stands.
                if(data_unit != null && !data_unit.isEmpty()) {
                    holder.et_data.setVisibility(View.VISIBLE);
                }else {
                    holder.et_data.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Each label shows its numbered caption while the photo value is null or empty and the
        // completion caption once it is set. Example: photo1 "a" and photo2 "" show completion on
        // the first button and the numbered caption on the second.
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

        // Only the first photo button reflects the need-photo flag: yellow when set, gray
        // otherwise. The second button's background is never changed here.
        if(entity.isNeedPhoto()) {
            holder.bt_photo1.setBackgroundResource(R.drawable.shape_bt_yellow);
        }else {
            holder.bt_photo1.setBackgroundResource(R.drawable.shape_bt_gray);
        }

        // Marks the content text red when the entity asks for it, and logs the code together with
        // the flag. Otherwise it is black, as the layout has it.
        if (entity.isNeedColor()) {
            LogModel.e(TAG, entity.getBad_coder() + "==>" + entity.isNeedColor());
            holder.tv_content.setTextColor(Color.RED);
        } else {
            holder.tv_content.setTextColor(Color.BLACK);
        }

    }
}
