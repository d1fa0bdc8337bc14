/*
 * Binds a list of PCBEntity records to ListView rows with type and system text, duty unit and
 * level buttons, a bad code, a result button, two photo buttons and editable remark and site
 * fields. getView reuses rows through a ViewHolder tag and attaches TextWatchers that write remark
 * and site edits straight into the shared list. Button taps and field focus loss go to the
 * registered ClickCallBack with a per-row Bundle keyed by "mark_code" and "position". The host
 * then calls notifyPositionChange to apply a chosen result to one visible row, where "Y" hides the
 * duty unit, duty level and site controls.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.PCBEntity;

import java.util.List;

public class PCBAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference from the constructor, so remark and site edits mutate the caller's
     * entities in place.
     */
    private final List<PCBEntity> list;
    private ClickCallBack clickCallBack;

    /**
     * Stored as each row view's tag; notifyPositionChange casts the tag back to reach the result
     * button and the controls it hides.
     */
    private static class ViewHolder {
        TextView tv_type;
        TextView tv_system;
        Button duty_unit;
        Button duty_level;
        TextView bad_code;
        Button sp_result;
        Button bt_photo1;
        Button bt_photo2;
        EditText et_remark;
        EditText et_site;
    }

    public PCBAdapter(Context context, List<PCBEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setClickCallBack(PCBAdapter.ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Receives the view that fired (a photo button, duty unit, result button, remark or site
     * field) and that row's Bundle.
     */
    public interface ClickCallBack {
        void onClick(View v, Bundle bundle);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for every row; getView reads
        // entities from list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PCBAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PCBAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_pcb, null);
            viewHolder.tv_type = convertView.findViewById(R.id.tv_type);
            viewHolder.tv_system = convertView.findViewById(R.id.tv_system);
            viewHolder.duty_unit = convertView.findViewById(R.id.duty_unit);
            viewHolder.duty_level = convertView.findViewById(R.id.duty_level);
            viewHolder.bad_code = convertView.findViewById(R.id.bad_code);
            viewHolder.et_remark = convertView.findViewById(R.id.et_remark);
            // The tag, not the captured position, tells the remark watcher which entity to write,
            // since the watcher survives when the view is recycled for another row.
            viewHolder.et_remark.setTag(position);
            viewHolder.et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Read at edit time, so text lands in the entity the row shows now.
                    int position = (Integer) viewHolder.et_remark.getTag();
                    PCBEntity entity = list.get(position);
                    entity.setRemark(s.toString());
                    list.set(position, entity);
                }
            });
            viewHolder.et_site = convertView.findViewById(R.id.et_site);
            // Same scheme as the remark field, with its own tag so each watcher reads its own
            // field's position.
            viewHolder.et_site.setTag(position);
            viewHolder.et_site.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = (Integer) viewHolder.et_site.getTag();
                    PCBEntity entity = list.get(position);
                    entity.setSite(s.toString());
                    list.set(position, entity);
                }
            });
            viewHolder.sp_result = convertView.findViewById(R.id.sp_result);
            viewHolder.bt_photo1 = convertView.findViewById(R.id.bt_photo1);
            viewHolder.bt_photo2 = convertView.findViewById(R.id.bt_photo2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PCBAdapter.ViewHolder) convertView.getTag();
            // Both tags are refreshed before the setText calls below fire the watchers; with stale
            // tags this row's text would be written into the previous row's entity.
            viewHolder.et_remark.setTag(position);
            viewHolder.et_site.setTag(position);
        }

        // Each text field is set in both branches, empty or null shown as "", so a reused row
        // never keeps the previous row's text.
        PCBEntity entity = list.get(position);
        String type = entity.getType();
        if (TextUtils.isEmpty(type)) {
            viewHolder.tv_type.setText("");
        } else {
            viewHolder.tv_type.setText(type);
        }

        String system = entity.getSystem();
        if (TextUtils.isEmpty(system)) {
            viewHolder.tv_system.setText("");
        } else {
            viewHolder.tv_system.setText(system);
        }

        // This setText fires the site watcher, which writes the shown value back into this same
        // entity.
        String site = entity.getSite();
        if (!TextUtils.isEmpty(site)) {
            viewHolder.et_site.setText(site);
        } else {
            viewHolder.et_site.setText("");
        }

        String duty_unit = entity.getUnit();
        if (TextUtils.isEmpty(duty_unit)) {
            viewHolder.duty_unit.setText("");
        } else {
            viewHolder.duty_unit.setText(duty_unit);
        }

        String duty_level = entity.getLevel();
        if (TextUtils.isEmpty(duty_level)) {
            viewHolder.duty_level.setText("");
        } else {
            viewHolder.duty_level.setText(duty_level);
        }

        String bad_code = entity.getBad_code();
        if (TextUtils.isEmpty(bad_code)) {
            viewHolder.bad_code.setText("");
        } else {
            viewHolder.bad_code.setText(bad_code);
        }

        String remark = entity.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            viewHolder.et_remark.setText(remark);
        } else {
            viewHolder.et_remark.setText("");
        }

        // Only "Y" and "N" change visibility: "Y" hides the duty unit, duty level and site, "N"
        // shows them; any other non-empty value only sets the button text, and null or empty
        // changes neither text nor visibility.
        final String result = entity.getResult();
        if (result != null && !result.isEmpty()) {
            if (result.equals("Y")) {
                viewHolder.duty_unit.setVisibility(View.INVISIBLE);
                viewHolder.duty_level.setVisibility(View.INVISIBLE);
                viewHolder.et_site.setVisibility(View.INVISIBLE);
            } else if (result.equals("N")) {
                viewHolder.duty_unit.setVisibility(View.VISIBLE);
                viewHolder.duty_level.setVisibility(View.VISIBLE);
                viewHolder.et_site.setVisibility(View.VISIBLE);
            }
            viewHolder.sp_result.setText(result);
        }

        // A non-empty photo value switches that button to the completed label; an empty one shows
        // the prompt for that photo.
        if (TextUtils.isEmpty(entity.getPhoto1())) {
            viewHolder.bt_photo1.setText(context.getString(R.string.take_photo1));
        } else {
            viewHolder.bt_photo1.setText(context.getString(R.string.photo_completed));
        }
        if (TextUtils.isEmpty(entity.getPhoto2())) {
            viewHolder.bt_photo2.setText(context.getString(R.string.take_photo2));
        } else {
            viewHolder.bt_photo2.setText(context.getString(R.string.photo_completed));
        }

        // One Bundle per bind shared by every listener on this row, so "remark_value" or
        // "site_value" added on focus loss also travels with later button callbacks; "mark_code"
        // carries the system value.
        final Bundle bundle = new Bundle();
        bundle.putString("mark_code", system);
        bundle.putInt("position", position);
        viewHolder.bt_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button listeners skip the callback when none is registered.
                if (clickCallBack != null) {
                    clickCallBack.onClick(viewHolder.bt_photo1, bundle);
                }
            }
        });
        viewHolder.bt_photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(viewHolder.bt_photo2, bundle);
                }
            }
        });
        viewHolder.duty_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(viewHolder.duty_unit, bundle);
                }
            }
        });
        viewHolder.sp_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(viewHolder.sp_result, bundle);
                }
            }
        });
        // The cursor is hidden on every bind and shown on the first touch; returning false from
        // onTouch lets the EditText still take focus and place the cursor.
        viewHolder.et_remark.setCursorVisible(false);
        viewHolder.et_remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolder.et_remark.setCursorVisible(true);
                }
                return false;
            }
        });
        viewHolder.et_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    bundle.putString("remark_value", viewHolder.et_remark.getText().toString());
                    // No null check here, unlike the buttons: the callback must be set before a
                    // remark or site field can lose focus.
                    clickCallBack.onClick(viewHolder.et_remark, bundle);
                }
            }
        });
        viewHolder.et_site.setCursorVisible(false);
        viewHolder.et_site.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolder.et_site.setCursorVisible(true);
                }
                return false;
            }
        });
        viewHolder.et_site.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Site focus loss reports under "site_value" in the same shared Bundle.
                    bundle.putString("site_value", viewHolder.et_site.getText().toString());
                    clickCallBack.onClick(viewHolder.et_site, bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * Updates one on-screen row after the host picks a result, reading "position" and "result"
     * from the bundle instead of rebinding the list.
     */
    public void notifyPositionChange(ListView listView, Bundle bundle) {
        int pos = bundle.getInt("position");
        String result = bundle.getString("result");
        int firstPosition = listView.getFirstVisiblePosition();
        // Example: first visible 10 and position 12 give child 2; a position above the visible
        // range is skipped, and one below it yields a null child.
        if (pos - firstPosition >= 0) {
            // ListView children are indexed relative to the first visible row
            View view = listView.getChildAt(pos - firstPosition);
            if (view == null) {
                return;
            }
            ((PCBAdapter.ViewHolder) view.getTag()).sp_result.setText(result);
            // Unlike getView, any value other than "Y", including "N" and null, makes the three
            // controls visible.
            if ("Y".equals(result)) {   // 如果填的"Y"，就设置这个内容不可见
                ((ViewHolder) view.getTag()).duty_level.setVisibility(View.INVISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.INVISIBLE);
                ((ViewHolder) view.getTag()).et_site.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder) view.getTag()).duty_level.setVisibility(View.VISIBLE);
                ((ViewHolder) view.getTag()).duty_unit.setVisibility(View.VISIBLE);
                ((ViewHolder) view.getTag()).et_site.setVisibility(View.VISIBLE);
            }
        }
    }
}
