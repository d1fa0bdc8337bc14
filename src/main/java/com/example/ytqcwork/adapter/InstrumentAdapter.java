/*
 * Shows InstrumentEntity rows in a ListView, either read-only (flag 0) or editable (flag 1), where
 * the editable form has an EditText for the number and a status button. Text typed into the number
 * field is written into the entity's num by a TextWatcher. Leaving the field and tapping the
 * status button both report to the ClickCallBack with a Bundle carrying the row's name and
 * position. notifyPositionChange lets the caller push a new status or value into one visible row
 * without rebinding the whole list.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.InstrumentEntity;

import java.util.List;

public class InstrumentAdapter extends BaseAdapter {
    private final List<InstrumentEntity> list;
    private final Context context;
    private ClickCallBack clickCallBack;

    /**
     * Stored in each row view's tag, both for recycling and for notifyPositionChange, which reads
     * it to reach the row's button and field.
     */
    private static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_seq;
        TextView tv_name;
        TextView tv_no;
        TextView tv_status;
        EditText et_no;
        Button bt_status;
    }

    // 回调事件
    public interface ClickCallBack {
        /**
         * v is bt_status for a tap, or et_no when the field loses focus; in the et_no case the
         * bundle also carries "value".
         */
        void onClick(View v, Bundle bundle);
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public InstrumentAdapter(Context context, List<InstrumentEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Neither getItem nor getItemId gives anything usable, so callers reach entities through
        // the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_instrument, null);
            holder.ll_item = convertView.findViewById(R.id.ll_item);
            holder.tv_seq = convertView.findViewById(R.id.tv_seq);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_no = convertView.findViewById(R.id.tv_no);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.et_no = convertView.findViewById(R.id.et_no);
            // The watcher is attached once per inflated view and reads the row position from this
            // tag, which getView rewrites on each bind.
            holder.et_no.setTag(position);
            holder.et_no.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int position = (int) holder.et_no.getTag();
                    InstrumentEntity entity = list.get(position);
                    entity.setNum(editable.toString());
                    list.set(position, entity);
                }
            });
            holder.bt_status = convertView.findViewById(R.id.bt_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The tag is updated before the et_no.setText calls below, so the watcher they trigger
            // stores the text into the entity of the row now being bound.
            holder.et_no.setTag(position);
        }
        InstrumentEntity entity = list.get(position);
        String seq = entity.getSeq();
        // getSeq() and getName() must not return null here, since isEmpty() is called on them.
        if (seq.isEmpty()) {
            holder.tv_seq.setText("");
        } else {
            holder.tv_seq.setText(seq);
        }

        String name = entity.getName();
        if (name.isEmpty()) {
            holder.tv_name.setText("");
        } else {
            holder.tv_name.setText(name);
        }

        int flag = entity.getFlag();
        String status = entity.getStatus();
        String num = entity.getNum();
        // Flag 0 shows the plain text views on a bg02 background. Flag 1 shows the EditText and
        // button on white. Any other flag leaves background and visibility as a recycled view last
        // had them.
        switch (flag) {
            case 0:
                holder.ll_item.setBackgroundResource(R.color.bg02);
                holder.tv_no.setVisibility(View.VISIBLE);
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.et_no.setVisibility(View.GONE);
                holder.bt_status.setVisibility(View.GONE);
                break;
            case 1:
                holder.ll_item.setBackgroundResource(R.color.white);
                holder.tv_no.setVisibility(View.GONE);
                holder.tv_status.setVisibility(View.GONE);
                holder.et_no.setVisibility(View.VISIBLE);
                // num and status are dereferenced only in the flag 1 case, so they must be
                // non-null only for editable rows.
                if (num.isEmpty()) {
                    holder.et_no.setText("");
                } else {
                    holder.et_no.setText(num);
                }
                holder.bt_status.setVisibility(View.VISIBLE);
                if (status.isEmpty()) {
                    holder.bt_status.setText("");
                } else {
                    holder.bt_status.setText(status);
                }
                break;
        }

        final ViewHolder finalHolder = holder;
        // One Bundle per bind is shared by both listeners. Once a focus loss puts "value" into it,
        // a later status tap on the same binding also carries that value.
        final Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("position", position);

        holder.bt_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(finalHolder.bt_status, bundle);
                }
            }
        });

        holder.et_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The callback is only reached on focus loss, not on each keystroke, and only if a
                // callback has been set.
                if (!hasFocus) {
                    if (clickCallBack != null) {
                        bundle.putString("value", finalHolder.et_no.getText().toString());
                        clickCallBack.onClick(finalHolder.et_no, bundle);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Expects "position" in the bundle, which defaults to 0 when missing; "value" and "status" are
     * optional, and only the ones that are present and non-empty get applied.
     */
    public void notifyPositionChange(ListView listView, Bundle bundle) {
        int position = bundle.getInt("position");
        String value = bundle.getString("value");
        String status = bundle.getString("status");
        int visiblePosition = listView.getFirstVisiblePosition();
        View view;
        // Rows above the first visible one have no child view, so they are skipped. For example,
        // with first visible 5 and position 8, getChildAt(3) is used.
        if (position - visiblePosition >= 0) {
            // child views are indexed relative to the first visible row
            view = listView.getChildAt(position - visiblePosition);
            // getChildAt gives null for a position below the last visible row, and the method
            // returns without changes.
            if (view == null) {
                return;
            }
            if (status != null) {
                if (!status.isEmpty()) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    viewHolder.bt_status.setText(status);
                }
            }

            if (value != null) {
                if (!value.isEmpty()) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // setText here also runs the row's number watcher, so the entity's num is
                    // updated along with the field.
                    viewHolder.et_no.setText(value);
                }
            }
        }
    }
}
