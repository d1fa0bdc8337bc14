/*
 * Binds a list of RemedyProjectEntity rows to ListView items and lets a caller refresh one visible
 * row without rebinding the list. Each row is inflated once and its child views are cached in a
 * ViewHolder, which is stored as the row's tag. getView copies the entity fields into that holder.
 * It shows blanks for missing text, a fixed default for a missing bad code and "Y" for a missing
 * state. The state decides whether duty unit and grade are visible. notifyPositionChange applies
 * the same visibility rule to a single on-screen row, reading the holder back from the tag that
 * getView set.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.RemedyProjectEntity;

import java.util.List;

public class RemedyProjectAddAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater when a new row has to be created.
     */
    private Context context;
    /**
     * Kept by reference, so getCount and getView read the caller's current contents on each layout
     * pass.
     */
    private List<RemedyProjectEntity> list;
    private static final String TAG = "YT**RemedyProjectAddAdapter";
    public RemedyProjectAddAdapter(Context context, List<RemedyProjectEntity> list, Bundle args) {
        this.context=context;
        this.list=list;
        args.getString("mfg");
    }
    /**
     * Caches the child views of one inflated row, so findViewById runs only when the row is first
     * created. notifyPositionChange depends on every row's tag being one of these holders.
     */
    private class ViewHolder {
        TextView tv_item;
        TextView tv_code;
        TextView tv_content;
        TextView duty_unit;
        TextView duty_grade;
        TextView sp_state;
        TextView bt_photo1;
        TextView bt_photo2;
        TextView tv_bad_code;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemedyProjectAddAdapter.ViewHolder holder;

        if (convertView==null){
            holder=new RemedyProjectAddAdapter.ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_remedy_project2,null);

            holder.tv_item=convertView.findViewById(R.id.tv_item);
            holder.tv_code=convertView.findViewById(R.id.tv_code);
            holder.tv_content=convertView.findViewById(R.id.tv_content);

            holder.duty_grade=convertView.findViewById(R.id.duty_grade);
            holder.duty_unit=convertView.findViewById(R.id.duty_unit);
            holder.tv_bad_code=convertView.findViewById(R.id.tv_bad_code);
            holder.sp_state=convertView.findViewById(R.id.sp_state);
            holder.bt_photo1=convertView.findViewById(R.id.bt_photo1);
            holder.bt_photo2=convertView.findViewById(R.id.bt_photo2);
            // Storing the holder lets recycled rows, and notifyPositionChange, get it back without
            // looking the views up again.
            convertView.setTag(holder);
        }else{
            holder= (RemedyProjectAddAdapter.ViewHolder) convertView.getTag();
            holder.tv_code.setTag(position);
        }
        RemedyProjectEntity entity=list.get(position);
        // The item text is always cleared. The flag is kept only as a tag, stored as "" instead of
        // null so code reading the tag gets a string.
        holder.tv_item.setText("");
        String flag = entity.getFlag();
        if (TextUtils.isEmpty(flag)){
            holder.tv_item.setTag("");
        }else {
            holder.tv_item.setTag(flag);
        }

        String code = entity.getCode();
        // TextUtils.isEmpty treats null and "" the same. Every branch sets a value because a
        // recycled row would otherwise keep the previous entity's text.
        if (TextUtils.isEmpty(code)){
            holder.tv_code.setText("");
        }else {
            holder.tv_code.setText(code);
        }

        String content = entity.getContent();
        if (TextUtils.isEmpty(content)){
            holder.tv_content.setText("");
        }else {
            holder.tv_content.setText(content);
        }
        String unit = entity.getUnit();
        if (TextUtils.isEmpty(unit)){
            holder.duty_unit.setText("");
        }else {
            holder.duty_unit.setText(unit);
        }

        String grade = entity.getGrade();
        if (TextUtils.isEmpty(grade)){
            holder.duty_grade.setText("");
        }else {
            holder.duty_grade.setText(grade);
        }
        String bad_code = entity.getBad_code();
        if (TextUtils.isEmpty(bad_code)){

            // A missing bad code shows this fixed code instead of a blank.
            holder.tv_bad_code.setText("QX1301");
        }else {
            holder.tv_bad_code.setText(bad_code);
        }
        String state = entity.getState();
        // An empty state is shown as "Y" and hides duty unit and grade like "Y".
        if (TextUtils.isEmpty(state)){
            holder.sp_state.setText("Y");
            holder.duty_unit.setVisibility(View.INVISIBLE);
            holder.duty_grade.setVisibility(View.INVISIBLE);
        }else {
            holder.sp_state.setText(state);
            // Only state "N" shows duty unit and grade. Any other state hides them with
            // INVISIBLE, so they keep their space in the layout.
            if ("N".equals(state)){
                holder.duty_unit.setVisibility(View.VISIBLE);
                holder.duty_grade.setVisibility(View.VISIBLE);
            }else{
                holder.duty_unit.setVisibility(View.INVISIBLE);
                holder.duty_grade.setVisibility(View.INVISIBLE);
            }
        }
        // Each photo label has one text for an empty photo path and another once a path is set.
        // Both cases are written so recycled rows never show a stale label.
        if (TextUtils.isEmpty(entity.getPhoto1())){
            holder.bt_photo1.setText("拍照1");
        }else{
            holder.bt_photo1.setText("完成拍照");
        }
        if (TextUtils.isEmpty(entity.getPhoto2())){
            holder.bt_photo2.setText("拍照2");
        }else{
            holder.bt_photo2.setText("完成拍照");
        }

        return convertView;
    }
    /**
     * Reads item_position (default 0) and value (default "Y") from args. The default "Y" gives the
     * same hidden result that getView uses for an empty state.
     */
    public void notifyPositionChange(ListView listView, Bundle args) {
        int first_visible = listView.getFirstVisiblePosition();
        int item_position = args.getInt("item_position", 0);
        String value = args.getString("value", "Y");
        // child views are indexed relative to the first visible row
        int offset = item_position - first_visible;
        // A negative offset means the row has scrolled above the screen, so nothing is changed.
        // Example: first visible 5 and item 7 give offset 2, the third child view.
        if (offset >= 0){
            View view = listView.getChildAt(offset);
            // A row below the last visible one has no child at that offset, so the method returns
            // without changing anything.
            if (view == null) {
                return;
            }
            // Only "N" shows the fields. Any other value hides them with INVISIBLE, matching
            // getView so the row keeps its layout space.
            if ("N".equals(value)){
                ((ViewHolder) view.getTag()).duty_grade.setVisibility(View.VISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder) view.getTag()).duty_grade.setVisibility(View.INVISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.INVISIBLE);
            }
        }
    }

}
