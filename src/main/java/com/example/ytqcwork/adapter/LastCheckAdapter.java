/*
 * Binds a list of LastCheckEntity records to ListView rows that show each item's last value and
 * time and take a typed current value. getView reuses rows through a ViewHolder tag and attaches a
 * TextWatcher that writes edits straight back into the shared list. Result-button taps and input
 * focus loss go to the registered OnClickCallBack with a per-row Bundle. The host then calls
 * notifyPositionChange to refresh one visible row's current-time text without rebinding.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.LastCheckEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

public class LastCheckAdapter extends BaseAdapter {
    private static final String TAG = "YT**" + LastCheckAdapter.class.getSimpleName();

    private Context context;
    /**
     * Held by reference from the constructor, so afterTextChanged mutates the caller's entities in
     * place.
     */
    private List<LastCheckEntity> list;
    private OnClickCallBack onClickCallBack;
    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_num;
        TextView tv_code;
        TextView tv_content;
        TextView tv_last_data;
        TextView tv_last_time;
        TextView tv_current_time;
        EditText et_current_data;
        Button sp_result;
    }

    public LastCheckAdapter(Context context, List<LastCheckEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    /**
     * Receives the view that fired (result button or input field) and the row's Bundle with "code"
     * and "position", plus "data" after focus loss.
     */
    public interface OnClickCallBack {
        void onClick(View v, Bundle bundle);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final LastCheckAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_last_check, null);
            viewHolder = new LastCheckAdapter.ViewHolder();

            viewHolder.ll_item = convertView.findViewById(R.id.ll_item);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            viewHolder.tv_code = convertView.findViewById(R.id.tv_code);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
            viewHolder.tv_last_data = convertView.findViewById(R.id.tv_last_data);
            viewHolder.tv_last_time = convertView.findViewById(R.id.tv_last_time);
            viewHolder.tv_current_time = convertView.findViewById(R.id.tv_current_time);
            viewHolder.et_current_data = convertView.findViewById(R.id.et_current_data);
            // The tag, not the captured position parameter, tells the watcher which entity to
            // write, because the watcher stays attached when this view is recycled for another
            // row.
            viewHolder.et_current_data.setTag(position);
            viewHolder.et_current_data.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Read at edit time, so text goes into whichever entity the row shows now.
                    int position = (Integer) viewHolder.et_current_data.getTag();
                    LastCheckEntity entity = list.get(position);
                    entity.setCurrent_data(s.toString());
                    list.set(position, entity);
                }
            });
            viewHolder.sp_result = convertView.findViewById(R.id.sp_result);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LastCheckAdapter.ViewHolder) convertView.getTag();
            // Must precede the setText calls below: setText fires afterTextChanged, and with a
            // stale tag this row's value would overwrite the previous row's entity.
            viewHolder.et_current_data.setTag(position);
        }
        LastCheckEntity entity = list.get(position);
        viewHolder.tv_num.setText(entity.getNum());
        final String code = entity.getCode();
        viewHolder.tv_code.setText(code);
        viewHolder.tv_content.setText(entity.getContent());
        String last_data = entity.getLast_data();
        // INVISIBLE hides the input but keeps its space in the row layout.
        if (TextUtils.isEmpty(last_data)) {
            viewHolder.tv_last_data.setText("");
            viewHolder.et_current_data.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tv_last_data.setText(last_data);
            viewHolder.et_current_data.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_last_time.setText(entity.getLast_time());
        viewHolder.tv_current_time.setText(entity.getCurrent_time());
        viewHolder.et_current_data.setText(entity.getCurrent_data());
        final String result = entity.getResult();
        // With a null or empty result the button text is left as it was.
        if (result != null && result.length() > 0) {
            viewHolder.sp_result.setText(result);
        }

        // A fresh Bundle per bind, shared by the listeners below, so "data" added on focus loss
        // also travels with later result-button clicks on this row.
        final Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putInt("position", position);
        viewHolder.sp_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setOnClickCallBack must run before a result tap
                // or a focus loss.
                onClickCallBack.onClick(viewHolder.sp_result, bundle);
            }
        });
        viewHolder.et_current_data.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss reports; the Done key reaches here through clearFocus below.
                if (!hasFocus) {
                    bundle.putString("data", viewHolder.et_current_data.getText().toString());
                    onClickCallBack.onClick(viewHolder.et_current_data, bundle);
                }
            }
        });
        viewHolder.et_current_data.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogModel.i(TAG, "actionId:" + actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE) {  // 用户按了完成键
                    viewHolder.et_current_data.clearFocus();    // 清空输入框焦点，使其触发失去焦点事件
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    public void notifyPositionChange(ListView listView, int pos, Bundle bundle) {
        int firstPosition = listView.getFirstVisiblePosition();
        // Example: first visible 5 and pos 7 give child 2; a pos above the visible range is
        // skipped here, and one below it yields a null child that returns at the check below.
        if (pos - firstPosition >= 0) {
            // ListView children are indexed relative to the first visible row
            View view = listView.getChildAt(pos - firstPosition);
            if (view == null) {
                return;
            }
            LastCheckAdapter.ViewHolder holder = (LastCheckAdapter.ViewHolder) view.getTag();
            // The "" prefix turns a missing "check_time" into the text "null" instead of passing
            // null to setText.
            holder.tv_current_time.setText("" + bundle.getString("check_time"));
        }
    }
}
