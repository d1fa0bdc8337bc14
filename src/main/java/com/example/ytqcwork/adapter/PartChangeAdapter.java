/*
 * Binds part-change entities to rows of read-only text fields plus an editable remark and two
 * photo buttons, using a ViewHolder cached in each row's tag so recycled rows skip the view
 * lookups. The remark is kept in two ways. A text watcher attached at inflation writes every
 * change into the entity at the row's tagged position, while a focus listener reset on each bind
 * uploads the remark through PartChangeData when the field loses focus. The upload reuses the
 * Bundle passed to the constructor, adding safety_coder and remark to whatever keys the caller
 * already put in it. Photo taps go to the caller's ClickCallBack with the tapped button and the
 * entity's safety_coder.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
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
import com.example.ytqcwork.data.PartChangeData;
import com.example.ytqcwork.entity.PartChangeEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

public class PartChangeAdapter extends BaseAdapter {

    private static final String TAG = "YT**PartChangeAdapter" ;
    private Context context;
    /**
     * This is the caller's Bundle, held by reference. Each remark upload overwrites its
     * safety_coder and remark keys, so the values from the last upload stay in it.
     */
    private Bundle bundle;
    private List<PartChangeEntity> list;
    private ClickCallBack clickCallBack;

    public PartChangeAdapter(Context mContext, List<PartChangeEntity> partChangeList,Bundle parmsData, ClickCallBack callBack){
        context = mContext;
        list = partChangeList;
        bundle = parmsData;
        clickCallBack = callBack;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Assigned only on inflation, so the watcher captures the holder of the row it was
        // attached to.
        ViewHolder holderCopy;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_part_change, null);
            holder.ll_item = (LinearLayout)convertView.findViewById(R.id.ll_item);
            holder.tv_mfg = (TextView)convertView.findViewById(R.id.tv_mfg);
            holder.tv_material_no = (TextView)convertView.findViewById(R.id.tv_material_no);
            holder.tv_another_coder = (TextView)convertView.findViewById(R.id.tv_another_coder);
            holder.tv_safety_coder = (TextView)convertView.findViewById(R.id.tv_safety_coder);
            holder.tv_amount = (TextView)convertView.findViewById(R.id.tv_amount);
            holder.tv_unit = (TextView)convertView.findViewById(R.id.tv_unit);
            holder.tv_product_name = (TextView)convertView.findViewById(R.id.tv_product_name);
            holder.tv_specifications = (TextView)convertView.findViewById(R.id.tv_specifications);
            holder.tv_apply_date = (TextView)convertView.findViewById(R.id.tv_apply_date);
            holder.tv_delivery_date = (TextView)convertView.findViewById(R.id.tv_delivery_date);
            holder.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
            // The position tag is refreshed on every bind, which lets this single watcher update
            // whichever entity the recycled row now shows.
            holder.et_remark.setTag(position);
            holderCopy = holder;
            holder.et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = (int)holderCopy.et_remark.getTag();
                    PartChangeEntity entity = list.get(position);
                    entity.setRemark(s.toString());
                    // Only the in-memory entity changes here; nothing is uploaded until the field
                    // loses focus.
                    list.set(position, entity);
                }
            });
            holder.bt_photo1 = (Button)convertView.findViewById(R.id.bt_photo1);
            holder.bt_photo2 = (Button)convertView.findViewById(R.id.bt_photo2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // Set before the setText below, so the watcher triggered by that call writes the bound
            // entity's own remark back to it instead of another row's.
            holder.et_remark.setTag(position);
        }
        final PartChangeEntity entity = list.get(position);
        String mfg = entity.getMfg();
        if (TextUtils.isEmpty(mfg)) {
            holder.tv_mfg.setText("");
        }else{
            holder.tv_mfg.setText(entity.getMfg());
        }
        if (TextUtils.isEmpty(entity.getMaterial_no())){
            holder.tv_material_no.setText("");
        }else{
            holder.tv_material_no.setText(entity.getMaterial_no());
        }
        if (TextUtils.isEmpty(entity.getAnother_coder())){
            holder.tv_another_coder.setText("");
        }else{
            holder.tv_another_coder.setText(entity.getAnother_coder());
        }
        final String safety_coder = entity.getSafety_coder();
        if (TextUtils.isEmpty(safety_coder)){
            holder.tv_safety_coder.setText("");
        }else{
            holder.tv_safety_coder.setText(safety_coder);
        }
        if (!TextUtils.isEmpty(entity.getAmount())){
            holder.tv_amount.setText(entity.getAmount());
        }else{
            holder.tv_amount.setText("");
        }
        if (!TextUtils.isEmpty(entity.getUnit())){
            holder.tv_unit.setText(entity.getUnit());
        }else{
            holder.tv_unit.setText("");
        }
        if (!TextUtils.isEmpty(entity.getProduct_name())){
            holder.tv_product_name.setText(entity.getProduct_name());
        }else{
            holder.tv_product_name.setText("");
        }
        if (!TextUtils.isEmpty(entity.getSpecifications())){
            holder.tv_specifications.setText(entity.getSpecifications());
        }else{
            holder.tv_specifications.setText("");
        }
        if (!TextUtils.isEmpty(entity.getApply_date())){
            holder.tv_apply_date.setText(entity.getApply_date());
        }else{
            holder.tv_apply_date.setText("");
        }
        if (!TextUtils.isEmpty(entity.getDelivery_date())){
            holder.tv_delivery_date.setText(entity.getDelivery_date());
        }else{
            holder.tv_delivery_date.setText("");
        }
        if (!TextUtils.isEmpty(entity.getRemark())){
            holder.et_remark.setText(entity.getRemark());
        }else{
            holder.et_remark.setText("");
        }
        // Labels depend only on whether the entity holds a photo value; unlike the other fields,
        // the label text is set in code rather than from resources.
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
        // Both buttons pass the same safety_coder to the callback, so the caller tells photo 1
        // from photo 2 by the View argument. The code is read at click time from the entity bound
        // when this listener was set.
        holder.bt_photo1.setOnClickListener(new View.OnClickListener() { // 图片
            @Override
            public void onClick(View v) {
                clickCallBack.onClick(v,entity.getSafety_coder());
            }
        });
        holder.bt_photo2.setOnClickListener(new View.OnClickListener() { // 图片
            @Override
            public void onClick(View v) {
                clickCallBack.onClick(v,entity.getSafety_coder());
            }
        });
        final ViewHolder holderCopy2 = holder;
        // Replaced on every bind, so it uploads using the safety_coder of the row this view shows
        // at that moment.
        holder.et_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogModel.i(TAG, hasFocus+","+safety_coder);
                if (!hasFocus){
                    // String concatenation turns a null safety_coder into the text "null", so the
                    // stored value is never null.
                    bundle.putString("safety_coder",""+safety_coder);
                    bundle.putString("remark",""+holderCopy2.et_remark.getText().toString());
                    // Reads the field's current text rather than the entity, although the watcher
                    // has already stored the same text there.
                    PartChangeData.upRemark(context, bundle);
                }
            }
        });
        return convertView;
    }
    /**
     * Caches a row's child views; it is stored as the row view's tag on inflation.
     */
    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_mfg;
        TextView tv_material_no;
        TextView tv_another_coder;
        TextView tv_safety_coder;
        TextView tv_amount;
        TextView tv_unit;
        TextView tv_product_name;
        TextView tv_specifications;
        TextView tv_apply_date;
        TextView tv_delivery_date;
        EditText et_remark;
        Button bt_photo1;
        Button bt_photo2;
    }
    /**
     * Implemented by the caller to start the photo flow for a row, where v is the tapped bt_photo1
     * or bt_photo2.
     */
    public interface ClickCallBack{
        void onClick(View v, String safety_coder);
    }
}
