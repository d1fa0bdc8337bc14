/*
 * Backs a ListView of RemedyProjectEntity rows, each showing a flag, code, content, bad code, a
 * state button, duty unit and grade, and two photo buttons. getView reuses rows through a
 * ViewHolder and fills each view from the entity, with fallbacks for empty values. Clicks on the
 * photo, state and duty-unit buttons go to the OnClickCallBack with a Bundle carrying code and
 * position. notifyPositionChange later uses that position to show or hide one row's duty fields
 * without rebinding.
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.RemedyProjectEntity;

import java.util.List;

public class RemedyProjectAdapter extends BaseAdapter {
    /**
     * Receives the clicked button and its row's Bundle with "code" and "position".
     */
    public interface OnClickCallBack {
        void onClick(View v, Bundle data);
    }

    private static final String TAG = "YT**RemedyProjectAdapter";
    private Context context;
    private List<RemedyProjectEntity> list;
    private OnClickCallBack onClickCallBack;

    public RemedyProjectAdapter(Context context, List<RemedyProjectEntity> list) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rebuilds the Bundle and every listener on each bind so they refer to this position, not the
     * one the recycled row showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_remedy_project, null);
            holder.tv_item = convertView.findViewById(R.id.tv_item);
            holder.tv_code = convertView.findViewById(R.id.tv_code);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.duty_unit = convertView.findViewById(R.id.duty_unit);
            holder.duty_grade = convertView.findViewById(R.id.duty_grade);
            holder.sp_state = convertView.findViewById(R.id.sp_state);
            holder.tv_bad_code = convertView.findViewById(R.id.tv_bad_code);
            holder.bt_photo1 = convertView.findViewById(R.id.bt_photo1);
            holder.bt_photo2 = convertView.findViewById(R.id.bt_photo2);
            convertView.setTag(holder);
        } else {
            holder = (RemedyProjectAdapter.ViewHolder) convertView.getTag();
        }
        RemedyProjectEntity item = list.get(position);

        // The item view shows no text; it holds the entity's flag only as its tag, "" when the
        // flag is empty.
        holder.tv_item.setText("");
        String flag = item.getFlag();
        if (TextUtils.isEmpty(flag)) {
            holder.tv_item.setTag("");
        } else {
            holder.tv_item.setTag(flag);
        }
        String code = item.getCode();
        if (TextUtils.isEmpty(code)) {
            holder.tv_code.setText("");
        } else {
            holder.tv_code.setText(code);
        }
        String content = item.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.tv_content.setText("");
        } else {
            holder.tv_content.setText(content);
        }
        String unit = item.getUnit();
        if (TextUtils.isEmpty(unit)) {
            holder.duty_unit.setText("");
        } else {
            holder.duty_unit.setText(unit);
        }
        String grade = item.getGrade();
        if (TextUtils.isEmpty(grade)) {
            holder.duty_grade.setText("");
        } else {
            holder.duty_grade.setText(grade);
        }
        String bad_code = item.getBad_code();
        // An empty bad code shows a fixed default code instead of a blank.
        if (TextUtils.isEmpty(bad_code)) {
            holder.tv_bad_code.setText("QX1301");
        } else {
            holder.tv_bad_code.setText(bad_code);
        }
        // Hidden first so a recycled row never keeps duty fields shown for its previous entity;
        // only state "N" shows them below.
        holder.duty_unit.setVisibility(View.INVISIBLE);
        holder.duty_grade.setVisibility(View.INVISIBLE);

        String state = item.getState();
        // An empty state is shown as "Y" and leaves the duty fields hidden.
        if (TextUtils.isEmpty(state)) {
            holder.sp_state.setText("Y");
        } else {
            holder.sp_state.setText(state);
            if ("N".equals(state)) {
                holder.duty_unit.setVisibility(View.VISIBLE);
                holder.duty_grade.setVisibility(View.VISIBLE);
            } else {
                holder.duty_unit.setVisibility(View.INVISIBLE);
                holder.duty_grade.setVisibility(View.INVISIBLE);
            }
        }

        // Each photo button switches to the done label once the entity holds a value for that
        // photo.
        if (TextUtils.isEmpty(item.getPhoto1())) {
            holder.bt_photo1.setText("拍照1");
        } else {
            holder.bt_photo1.setText("完成拍照");
        }
        if (TextUtils.isEmpty(item.getPhoto2())) {
            holder.bt_photo2.setText("拍照2");
        } else {
            holder.bt_photo2.setText("完成拍照");
        }

        // Each bind gets its own Bundle, so a click reports the code and position of the row it
        // was bound for.
        final Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putInt("position", position);
        holder.bt_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called without a null check, so setOnClickCallBack has to run
                // before any row can be clicked.
                onClickCallBack.onClick(holder.bt_photo1, bundle);
            }
        });
        holder.bt_photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallBack.onClick(holder.bt_photo2, bundle);
            }
        });
        holder.sp_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallBack.onClick(holder.sp_state, bundle);
            }
        });
        holder.duty_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallBack.onClick(holder.duty_unit, bundle);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views as the row's tag, read back on reuse and by notifyPositionChange.
     */
    private class ViewHolder {
        TextView tv_item;
        TextView tv_code;
        TextView tv_content;
        Button duty_unit;
        Button duty_grade;
        Button sp_state;
        TextView tv_bad_code;
        Button bt_photo1;
        Button bt_photo2;
    }

    /**
     * Updates one visible row's duty fields after a state change. A missing "position" reads as 0,
     * and a missing "state" reads as "Y", which hides them. The child index is the position minus
     * the first visible position: position 7 with first visible 4 gives child 3. A negative index
     * is skipped and a null child returns.
     */
    public void notifyPositionChange(ListView listView, Bundle bundle) {
        int firstPosition = listView.getFirstVisiblePosition();
        int position = bundle.getInt("position", 0);
        String state = bundle.getString("state", "Y");
        if ((position - firstPosition) >= 0) {
            View view = listView.getChildAt(position - firstPosition);
            if (view == null) {
                return;
            }
            if ("N".equals(state)) {
                ((ViewHolder) view.getTag()).duty_grade.setVisibility(View.VISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) view.getTag()).duty_grade.setVisibility(View.INVISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.INVISIBLE);
            }
        }
    }
}
