/*
 * Binds each check-item child entity to a row showing its code, item text, unit, duty fields, a
 * Y/N/X second-judge toggle, a remark field and two photo buttons. getView inflates a row once and
 * caches its views in a ViewHolder, then on every bind refreshes those views from the entity at
 * that position. Text watchers added at inflation find the current row through the position tag on
 * the remark field. They write the typed text into that entity and pass it to PartCheckData with
 * the mfg, key_no, pre_date and kind from the constructor Bundle. Photo taps do not take photos
 * here; they post message 101 to the supplied Handler with the row's bad_coder and a photo slot of
 * "01" or "02".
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
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.data.PartCheckData;
import com.example.ytqcwork.entity.CheckItemChildEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

/**
 * Adapter for the check-item child rows of one part. Typing in a row's data or remark field writes
 * into the backing list and uploads straight away through PartCheckData, keyed by mfg, pre_date,
 * kind and the row's bad_coder.
 */
public class ParentChildAdapter extends BaseAdapter {

    private static final String TAG = "YT**ItemChildAdapter" ;
    private List<CheckItemChildEntity> list;
    private Context context;
    /**
     * Read once from the constructor Bundle and copied unchanged into each upload Bundle that the
     * text watchers build.
     */
    private String mfg,key_no,pre_date,kind;
    /**
     * Receives the photo requests (what 101) that the two photo buttons post.
     */
    private Handler handler;

    /**
     * The list is kept by reference, not copied, so edits made here show up in the caller's list.
     * A missing "mfg", "key_no", "pre_date" or "kind" in data is stored as null and sent with every
     * upload.
     */
    public ParentChildAdapter(Context mContext, Handler handler,Bundle data,List<CheckItemChildEntity> childList){
        context = mContext;
        list = childList;
        this.handler = handler;
        mfg = data.getString("mfg");
        key_no = data.getString("key_no");
        pre_date = data.getString("pre_date");
        kind = data.getString("kind");
    }

    @Override
    public int getCount() {
        // The row count reads the shared list directly, so the caller must call
        // notifyDataSetChanged after adding or removing entries before the ListView shows the
        // change.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no stable ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row gets its views looked up and its text watchers attached. A
        // recycled row reuses both and only has its position tags moved, so each field keeps
        // exactly one watcher.
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied and the
            // ListView supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_check_item_child1, null);
            holder.ll_item = (LinearLayout)convertView.findViewById(R.id.ll_item);
            holder.tv_code = (TextView)convertView.findViewById(R.id.tv_code);
            holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            holder.et_data = (EditText)convertView.findViewById(R.id.et_data);
            holder.sp_y = (Button)convertView.findViewById(R.id.sp_y);
            holder.sp_n = (Button)convertView.findViewById(R.id.sp_n);
            holder.sp_x = (Button)convertView.findViewById(R.id.sp_x);
            // The tag, not the captured getView position, tells the watcher which entity to
            // update, because the same view is rebound to other positions as the list scrolls.
            holder.et_data.setTag(position);
            final ViewHolder holderCopy = holder;
            holder.et_data.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the tag from et_remark. Both fields get the same position tag in each
                    // branch of getView, so this resolves to the row this view currently shows.
                    int position = (int)holderCopy.et_remark.getTag();
                    CheckItemChildEntity entity = list.get(position);
                    entity.setData(s.toString());
                    // setData has already changed the entity the list holds, so this set stores
                    // the same object again.
                    list.set(position, entity);

                    Bundle data = new Bundle();
                    data.putString("mfg",mfg);
                    data.putString("key_no",key_no);
                    data.putString("pre_date",pre_date);
                    data.putString("kind",kind);
                    data.putString("bad_coder", entity.getBad_coder());
                    data.putString("data_value",s.toString());

                    // Runs on every change, including each keystroke and each setText during
                    // binding, so one upload goes out per edit.
                    PartCheckData.upData(context, data);
                }
            });
            holder.data_unit = (TextView)convertView.findViewById(R.id.data_unit);
            holder.duty_unit = (TextView)convertView.findViewById(R.id.duty_unit);
            holder.duty_grade = (TextView)convertView.findViewById(R.id.duty_grade);
            holder.et_remark = (EditText)convertView.findViewById(R.id.et_remark);
            holder.et_remark.setTag(position);
            holder.et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same lookup as the data watcher, but it ends in PartCheckData.upRemark with
                    // remark_value instead of data_value.
                    int position = (int)holderCopy.et_remark.getTag();
                    CheckItemChildEntity entity = list.get(position);
                    entity.setRemark(s.toString());
                    list.set(position, entity);

                    Bundle data = new Bundle();
                    data.putString("mfg",mfg);
                    data.putString("key_no",key_no);
                    data.putString("pre_date",pre_date);
                    data.putString("kind",kind);
                    data.putString("bad_coder", entity.getBad_coder());
                    data.putString("remark_value",s.toString());

                    PartCheckData.upRemark(context, data);
                }
            });
            holder.bt_photo1 = (Button)convertView.findViewById(R.id.bt_photo1);
            holder.bt_photo2 = (Button)convertView.findViewById(R.id.bt_photo2);
            convertView.setTag(holder);
        } else {
            // Recycled row: the watchers already hold this holder. Moving the tags before any
            // setText below makes the text reset land on the new position's entity rather than the
            // old one.
            holder = (ViewHolder)convertView.getTag();
            holder.et_data.setTag(position);
            holder.et_remark.setTag(position);
        }

        // Captured as final so the click listeners set below act on this row's entity.
        final CheckItemChildEntity childEntity = list.get(position);
        String bad_coder = childEntity.getBad_coder();
        if (TextUtils.isEmpty(bad_coder)) {
            holder.tv_code.setText("");
        }else{
            holder.tv_code.setText(bad_coder);
        }
        if (TextUtils.isEmpty(childEntity.getBad_item())){
            holder.tv_content.setText("");
        }else{
            holder.tv_content.setText(childEntity.getBad_item());
        }

        String tempUnit = childEntity.getData_unit();
        if (TextUtils.isEmpty(tempUnit)){
            holder.data_unit.setText("");
            // With no unit, the data field is hidden but keeps whatever text it held, and no
            // setText runs, so its watcher does not fire for this row.
            holder.et_data.setVisibility(View.INVISIBLE);
        }else{
            holder.data_unit.setText(tempUnit);
            holder.et_data.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(childEntity.getData())){
                holder.et_data.setText("");
            }else{
                holder.et_data.setText(childEntity.getData());
            }
        }
        String temp_duty_grade = childEntity.getDuty_grade();
        if (TextUtils.isEmpty(temp_duty_grade)){
            holder.duty_grade.setText("");
        }else{
            holder.duty_grade.setText(temp_duty_grade);
        }

        String temp_duty_unit = childEntity.getDuty_unit();
        if (TextUtils.isEmpty(temp_duty_unit)){
            holder.duty_unit.setText("");
        }else{
            holder.duty_unit.setText(temp_duty_unit);
        }

        LogModel.i(TAG,"Second_judge:"+childEntity.getSecond_judge());
        String temp_sp = childEntity.getSecond_judge();
        // An empty second judge shows Y as selected, the same as "Y". A value other than Y, N or X
        // leaves the three backgrounds as the previous bind of this view set them.
        if (TextUtils.isEmpty(temp_sp)){
            holder.sp_y.setBackgroundResource(R.color.on);
            holder.sp_n.setBackgroundResource(R.color.off);
            holder.sp_x.setBackgroundResource(R.color.off);
        }
        else if (temp_sp.equals("Y")){
            holder.sp_y.setBackgroundResource(R.color.on);
            holder.sp_n.setBackgroundResource(R.color.off);
            holder.sp_x.setBackgroundResource(R.color.off);
        }
        else if (temp_sp.equals("N")){
            holder.sp_n.setBackgroundResource(R.color.on);
            holder.sp_y.setBackgroundResource(R.color.off);
            holder.sp_x.setBackgroundResource(R.color.off);
        }
        else if (temp_sp.equals("X")){
            holder.sp_x.setBackgroundResource(R.color.on);
            holder.sp_n.setBackgroundResource(R.color.off);
            holder.sp_y.setBackgroundResource(R.color.off);
        }

        // The listeners below are replaced on every bind, and this alias lets them capture both
        // this holder and this row's entity.
        final ViewHolder holderCopy = holder;
        // Taps store the second judge in the row's entity and recolour the three buttons. The
        // stored second judge sets the colours again on the next bind.
        holder.sp_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogModel.i(TAG,"Y");
                childEntity.setSecond_judge("Y");
                holderCopy.sp_y.setBackgroundResource(R.color.on);
                holderCopy.sp_n.setBackgroundResource(R.color.off);
                holderCopy.sp_x.setBackgroundResource(R.color.off);
            }
        });

        holder.sp_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogModel.i(TAG,"N");
                childEntity.setSecond_judge("N");
                holderCopy.sp_n.setBackgroundResource(R.color.on);
                holderCopy.sp_y.setBackgroundResource(R.color.off);
                holderCopy.sp_x.setBackgroundResource(R.color.off);
            }
        });

        holder.sp_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogModel.i(TAG,"X");
                childEntity.setSecond_judge("X");
                holderCopy.sp_x.setBackgroundResource(R.color.on);
                holderCopy.sp_n.setBackgroundResource(R.color.off);
                holderCopy.sp_y.setBackgroundResource(R.color.off);
            }
        });

        // Setting the text fires the remark watcher added at inflation, so each bind also calls
        // PartCheckData.upRemark with the stored remark, or an empty one for an entity without a
        // remark.
        if (TextUtils.isEmpty(childEntity.getRemark())){
            holder.et_remark.setText("");
        }else{
            holder.et_remark.setText(childEntity.getRemark());
        }
        LogModel.i(TAG,"get_photo1():"+childEntity.getPhoto1());
        // Button labels only show whether the entity holds a photo value. A tap below switches the
        // label to completed at once, and the next bind resets it from photo1 or photo2.
        if (TextUtils.isEmpty(childEntity.getPhoto1())){
            holder.bt_photo1.setText(context.getString(R.string.take_photo1));
        }else{
            holder.bt_photo1.setText(context.getString(R.string.photo_completed));
        }
        if (TextUtils.isEmpty(childEntity.getPhoto2())){
            holder.bt_photo2.setText(context.getString(R.string.take_photo2));
        }else{
            holder.bt_photo2.setText(context.getString(R.string.photo_completed));
        }
        try{
            holder.bt_photo1.setOnClickListener(new View.OnClickListener() { // 图片
                @Override
                public void onClick(View v) {
                    LogModel.i(TAG,"220");
                    Bundle bundle = new Bundle();
                    // bad_coder was read at bind time, so the message carries the code of the row
                    // this view showed when the listener was set. For example, a row whose
                    // bad_coder is A12 sends photo_code A12 with photo_position 01.
                    bundle.putString("photo_code",bad_coder);
                    bundle.putString("photo_position","01");
                    // obtainMessage(101, bundle) puts the Bundle in Message.obj, not in the
                    // message data, so the handler must cast obj to read it.
                    handler.sendMessage(handler.obtainMessage(101, bundle));
                    holderCopy.bt_photo1.setText(context.getString(R.string.photo_completed));
                }
            });
            holder.bt_photo2.setOnClickListener(new View.OnClickListener() { // 图片
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("photo_code",bad_coder);
                    bundle.putString("photo_position","02");
                    handler.sendMessage(handler.obtainMessage(101, bundle));
                    holderCopy.bt_photo2.setText(context.getString(R.string.photo_completed));
                }
            });

        }catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
        return convertView;
    }
    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_code;
        TextView tv_content;
        EditText et_data;
        TextView data_unit;
        TextView duty_unit;
        TextView duty_grade;
        Button sp_y;
        Button sp_n;
        Button sp_x;
        EditText et_remark;
        Button bt_photo1;
        Button bt_photo2;
    }

}
