/*
 * Backs a ListView of inspection rows, one ProjectChildEntity per row, each with a code, content,
 * unit, judge button, duty unit and grade, data and remark fields and two photo buttons. getView
 * reuses rows through a ViewHolder and points both edit fields at the current list index through
 * their tags. refreshView then fills the views, and every click and focus change goes to the one
 * OnClickCallBack with a Bundle built for that bind. Typed text goes back into the list entities
 * through text watchers. dataPosition and remarkPosition let a rebind put focus back on the field
 * the user last touched.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

public class ProjectServiceAdapter extends BaseAdapter {
    private static final String TAG = "YT**ProjectServiceAdapter";
    private final Context context;
    private final List<ProjectChildEntity> list;
    /**
     * Receives every click and focus report from all rows; while it is null those reports are
     * dropped.
     */
    private ProjectServiceAdapter.OnClickCallBack onClickCallBack;
    private final boolean isClear = true;
    /**
     * Row index of the data field last released by touch, or -1; getView uses it to give focus
     * back to that row's data field on the next bind. Touching one kind of field resets the other
     * index to -1, so at most one field is restored.
     */
    private int dataPosition = -1;
    private int remarkPosition = -1;

    /**
     * v is the button or edit field involved; data is the row's Bundle with bad_coder and
     * item_position, plus any values the focus listeners have added.
     */
    public interface OnClickCallBack {
        void onClick(View v, Bundle data);
    }

    public ProjectServiceAdapter(Context context, List<ProjectChildEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnClickCallBack(ProjectServiceAdapter.OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    /**
     * Returns the entity held in the list itself, so changes to it show on the next bind.
     */
    public ProjectChildEntity getEntity(int position) {
        return list.get(position);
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

    /**
     * Builds or reuses a row, retargets its edit fields to this position, binds the entity and
     * rewires the listeners. An exception while binding is logged and the row is returned as far
     * as it got.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_project_child01, null);
            holder = new ViewHolder();
            holder.ll_item = convertView.findViewById(R.id.ll_item);
            holder.tv_code = convertView.findViewById(R.id.tv_code);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.data_unit = convertView.findViewById(R.id.data_unit);
            holder.second_judge = convertView.findViewById(R.id.second_judge);
            holder.duty_unit = convertView.findViewById(R.id.duty_unit);
            holder.duty_grade = convertView.findViewById(R.id.duty_grade);
            holder.et_data = convertView.findViewById(R.id.et_data);
            // The tag holds the list index this field writes into; it is rewritten on every bind
            // because a recycled row shows a different entity.
            holder.et_data.setTag(position);
            holder.et_data.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        int pos = (int) holder.et_data.getTag();
                        ProjectChildEntity entity = list.get(pos);
                        entity.setData(holder.et_data.getText().toString());
                        list.set(pos, entity);
                    }
                }
            });
            holder.et_remark = convertView.findViewById(R.id.et_remark);
            holder.et_remark.setTag(position);
            holder.et_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        int pos = (int) holder.et_remark.getTag();
                        ProjectChildEntity entity = list.get(pos);
                        entity.setRemark(holder.et_remark.getText().toString());
                        list.set(pos, entity);
                    }
                }
            });
            holder.bt_photo1 = convertView.findViewById(R.id.bt_photo1);
            holder.bt_photo2 = convertView.findViewById(R.id.bt_photo2);
            convertView.setTag(holder);
        } else {
            holder = (ProjectServiceAdapter.ViewHolder) convertView.getTag();
            // These tags must change before refreshView calls setText below. setText fires the
            // watchers, which write into the index the tag holds, so a stale tag would copy the
            // new row's text into the old row's entity.
            holder.et_data.setTag(position);
            holder.et_remark.setTag(position);
        }
        try {
            ProjectChildEntity entity = list.get(position);
            String bad_coder = entity.getBad_coder();
            // Touch listeners are replaced on each bind so they capture this position. Returning
            // false leaves the touch to the EditText, so focus and cursor still work.
            holder.et_data.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Example: releasing a touch on row 4's data field sets dataPosition to 4
                        // and remarkPosition to -1, so a later rebind, such as after notifyData,
                        // focuses that field again.
                        dataPosition = position;
                        remarkPosition = -1;
                    }
                    return false;
                }
            });
            holder.et_remark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        remarkPosition = position;
                        dataPosition = -1;
                    }
                    return false;
                }
            });
            // Clearing focus first keeps a recycled row from holding focus that belonged to the
            // row it showed before; only the tracked row gets focus back below.
            if (isClear) {
                holder.et_data.clearFocus();
                holder.et_remark.clearFocus();
            }
            if (remarkPosition != -1 && remarkPosition == position) {
                holder.et_remark.requestFocus();
                holder.et_remark.setSelection(holder.et_remark.getText().length());
            }
            if (dataPosition != -1 && dataPosition == position) {
                // Asks for a numeric keyboard when focus returns to the data field; the cursor is
                // then placed after the existing text.
                holder.et_data.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                holder.et_data.requestFocus();
                holder.et_data.setSelection(holder.et_data.getText().length());
            }
            refreshView(entity, holder);
            // A new Bundle for each bind is shared by this row's click and focus listeners. The
            // focus listeners add data_value, has_focus or remark_value to it, so later clicks
            // from the same bind carry those keys too.
            final Bundle bundle = new Bundle();
            bundle.putString("bad_coder", bad_coder);
            bundle.putInt("item_position", position);
            holder.bt_photo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A focused field that loses focus here reports its text through its focus
                    // listener before the click is passed on, so the owner sees the latest value
                    // first.
                    holder.et_data.clearFocus();
                    holder.et_remark.clearFocus();
                    if (onClickCallBack != null)
                        onClickCallBack.onClick(holder.bt_photo1, bundle);
                }
            });
            holder.bt_photo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.et_data.clearFocus();
                    holder.et_remark.clearFocus();
                    if (onClickCallBack != null)
                        onClickCallBack.onClick(holder.bt_photo2, bundle);
                }
            });
            holder.second_judge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.et_data.clearFocus();
                    holder.et_remark.clearFocus();
                    if (onClickCallBack != null)
                        onClickCallBack.onClick(holder.second_judge, bundle);
                }
            });
            holder.duty_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.et_data.clearFocus();
                    holder.et_remark.clearFocus();
                    if (onClickCallBack != null)
                        onClickCallBack.onClick(holder.duty_unit, bundle);
                }
            });
            // The watchers read the row's tag, so each inflated row gets them once.
            if (holder.watched == false) {
                etTextChanged(holder.et_data, holder);
                etTextChanged(holder.et_remark, holder);
                holder.watched = true;
            }
            // Rebound on each bind so the focus reports go out with this bind's Bundle.
            etFocusChange(holder.et_data, holder, bundle);
            etFocusChange(holder.et_remark, holder, bundle);
            //如果需要拍照则背景改成黄色
            if (entity.isNeedPhoto() == true) {
                holder.bt_photo1.setBackgroundResource(R.drawable.shape_bt_yellow);
            } else {
                holder.bt_photo1.setBackgroundResource(R.drawable.shape_bt_gray);
            }
            //根据需要将内容标红
            if (entity.isNeedColor() == true) {
                holder.tv_content.setTextColor(Color.RED);
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
        return convertView;
    }

    /**
     * Copies each shown field from the entity into the row and writes "" for null or empty values,
     * so a recycled row keeps nothing from its previous entity.
     */
    private void refreshView(ProjectChildEntity item, ViewHolder holder) {
        String remark = item.getRemark();
        // On a row that already has watchers, these setText calls also write the text back into
        // the entity at the tag's index, so a null data or remark there becomes "".
        if (remark != null && remark.length() != 0) {
            holder.et_remark.setText(remark);
        } else {
            holder.et_remark.setText("");
        }
        String data = item.getData();
        if (data != null && data.length() != 0) {
            holder.et_data.setText(data);
        } else {
            holder.et_data.setText("");
        }
        String code = item.getBad_coder();
        if (TextUtils.isEmpty(code)) {
            holder.tv_code.setText("");
        } else {
            holder.tv_code.setText(code);
        }
        String content = item.getBad_item();
        if (TextUtils.isEmpty(content)) {
            holder.tv_content.setText("");
        } else {
            holder.tv_content.setText(content);
        }
        String unit = item.getDuty_unit();
        if (TextUtils.isEmpty(unit)) {
            holder.duty_unit.setText("");
        } else {
            holder.duty_unit.setText(unit);
        }
        String grade = item.getDuty_grade();
        if (TextUtils.isEmpty(grade)) {
            holder.duty_grade.setText("");
        } else {
            holder.duty_grade.setText(grade);
        }
        String data_unit = item.getParam();
        if (TextUtils.isEmpty(data_unit)) {
            holder.data_unit.setText("");
            // INVISIBLE keeps the field's space, so rows stay aligned whether or not the entity
            // has a param.
            holder.et_data.setVisibility(View.INVISIBLE);
        } else {
            holder.data_unit.setText(data_unit);
            holder.et_data.setVisibility(View.VISIBLE);
        }
        // An empty judge shows "Y". "N" shows duty unit and grade, and any other value, empty
        // included, hides them. "X" also hides the data field and overrides the param check above,
        // so that check has to stay earlier.
        String state = item.getSecond_judge();
        if (TextUtils.isEmpty(state)) {
            holder.second_judge.setText("Y");
            holder.duty_unit.setVisibility(View.INVISIBLE);
            holder.duty_grade.setVisibility(View.INVISIBLE);
        } else {
            holder.second_judge.setText(state);
            if ("N".equals(state)) {
                holder.duty_unit.setVisibility(View.VISIBLE);
                holder.duty_grade.setVisibility(View.VISIBLE);
            } else {
                holder.duty_unit.setVisibility(View.INVISIBLE);
                holder.duty_grade.setVisibility(View.INVISIBLE);
            }
            if (state.equals("X")) {
                holder.et_data.setVisibility(View.INVISIBLE);
            }
        }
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
        // Both colors are set because a recycled row would otherwise keep red from an earlier
        // entity.
        if (item.isNeedColor() == true) {
            holder.tv_content.setTextColor(Color.RED);
        } else {
            holder.tv_content.setTextColor(Color.BLACK);
        }
    }

    /**
     * Replaces the entity at position and rebinds all visible rows; list.set throws for a position
     * outside the list.
     */
    public void notifyData(int position, ProjectChildEntity entity) {
        if (list != null) {
            list.set(position, entity);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void test() {
    }

    /**
     * Changes one row's duty fields in place without a full rebind, using the Bundle keys
     * "position" (0 when absent) and "judge". The child index is the list index minus the first
     * visible position: with first visible 5 and position 8 it is child 3. A row above the screen
     * gives a negative index and is skipped, and one below it gives a null child and returns.
     */
    public void notifyPositionChange(ListView listView, Bundle bundle) {
        int firstPosition = listView.getFirstVisiblePosition();
        int position = bundle.getInt("position");
        String judge = bundle.getString("judge");
        if ((position - firstPosition) >= 0) {
            View view = listView.getChildAt(position - firstPosition);
            if (view == null) {
                return;
            }
            // As in refreshView, only "N" shows duty unit and grade; any other judge, null
            // included, hides them.
            if ("N".equals(judge)) {
                ((ViewHolder) view.getTag()).duty_grade.setVisibility(View.VISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) view.getTag()).duty_grade.setVisibility(View.INVISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Caches a row's views and is stored as the row's tag, read back on reuse and by
     * notifyPositionChange; watched records that the text watchers are attached.
     */
    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_code;
        TextView tv_content;
        TextView data_unit;
        Button second_judge;
        TextView duty_unit;
        TextView duty_grade;
        EditText et_data;
        EditText et_remark;
        Button bt_photo1;
        Button bt_photo2;
        boolean watched;
    }

    /**
     * After each change, including setText during binding, stores the text into the entity at the
     * field's tag index, so the list follows the fields without a separate save step. The switch
     * on the field id picks data or remark.
     */
    private void etTextChanged(EditText editText, final ViewHolder holder) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogModel.i(TAG, "editable:" + editable.toString());
                switch (editText.getId()) {
                    case R.id.et_data:
                        LogModel.i(TAG, "data");
                        int pos = (int) holder.et_data.getTag();
                        ProjectChildEntity entity = list.get(pos);
                        entity.setData(editable.toString());
                        list.set(pos, entity);
                        break;
                    case R.id.et_remark:
                        LogModel.i(TAG, "remark");
                        int position = (int) holder.et_remark.getTag();
                        ProjectChildEntity item = list.get(position);
                        item.setRemark(editable.toString());
                        list.set(position, item);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Gaining focus on one field clears the other, so at most one of the pair keeps focus. Both
     * gaining and losing focus are reported: the data field adds data_value and has_focus to the
     * row Bundle, the remark field only remark_value.
     */
    private void etFocusChange(EditText editText, final ViewHolder holder, final Bundle bundle) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_data:
                        if (hasFocus) holder.et_remark.clearFocus();
                        if (onClickCallBack != null) {
                            bundle.putString("data_value", holder.et_data.getText().toString());
                            bundle.putBoolean("has_focus", hasFocus);
                            onClickCallBack.onClick(holder.et_data, bundle);
                        }
                        break;
                    case R.id.et_remark:
                        if (hasFocus) holder.et_data.clearFocus();
                        if (onClickCallBack != null) {
                            bundle.putString("remark_value", holder.et_remark.getText().toString());
                            onClickCallBack.onClick(holder.et_remark, bundle);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
