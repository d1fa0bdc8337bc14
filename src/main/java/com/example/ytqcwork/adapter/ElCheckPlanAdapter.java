/*
 * Feeds an ExpandableListView from a list of CheckPlanParentEntity groups, each holding
 * CheckPlanChildEntity rows. Group rows show the plan header, a checkbox that writes "Y" or "N"
 * back into that group's entity, a result button and a next arrow. Taps on the button or the arrow
 * go to the registered ClickCallBack with a Bundle that describes the group. Child rows show the
 * plan details and fill an embedded UserListView with a RemedyAdapter. Rows are recycled through
 * the GroupHolder and ItemHolder kept in each view's tag, and setClickCallBack has to be called
 * before the first tap, because both click listeners call the callback directly.
 */
package com.example.ytqcwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckPlanChildEntity;
import com.example.ytqcwork.entity.CheckPlanParentEntity;
import com.example.ytqcwork.entity.RemedyProjectEntity;
import com.example.ytqcwork.widget.UserListView;

import java.util.List;

public class ElCheckPlanAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "YT**ElCheckPlanAdapter";
    private final List<CheckPlanParentEntity> groupList;
    private final LayoutInflater inflater;
    /**
     * Kept only so getChildView can build a RemedyAdapter for each child row.
     */
    private final Context context;
    /**
     * Receives the iv_next and tb taps raised in getGroupView. It stays null until
     * setClickCallBack is called.
     */
    private ClickCallBack clickCallBack;


    /**
     * 构造函数，传入本类的数据源
     */
    public ElCheckPlanAdapter(Context context, List<CheckPlanParentEntity> groupList) {
        // The cast means the context passed in must be an Activity, otherwise construction fails
        // with a ClassCastException.
        Activity activity = (Activity) context;
        inflater = activity.getLayoutInflater();
        this.groupList = groupList;
        this.context = context;
    }

    // 回调事件
    public interface ClickCallBack {
        /**
         * v is the view that was tapped, iv_next or tb, so the receiver can tell the two actions
         * apart; bundle carries mfg, pre_date, kind, el_type, machine_type and position.
         */
        void onItemClick(View v, Bundle bundle);
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * 获取分组数量（一级列表项的数量）
     */
    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * 获取指定分组中的子项数量（二级项数量）
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's getChildList() must be non-null here and in getChild and getChildView.
        return groupList.get(groupPosition).getChildList().size();
    }

    /**
     * 获取指定分组的数据源数据
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    /**
     * 获取指定分组下指定位置的子项数据源数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    /**
     * 获取一级列表的ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just their positions, so they change when the list order
        // changes.
        return groupPosition;
    }

    /**
     * 获取指定二级列表的ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * 获取一级分组中的视图展现
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_check_plan_parent, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.cb = convertView.findViewById(R.id.cb);
            // The tag holds the group position this view currently shows. The checkbox listener
            // below is attached only once per inflated view, so it reads the position from the tag
            // instead of capturing groupPosition.
            groupHolder.cb.setTag(groupPosition);
            final GroupHolder holder = groupHolder;
            groupHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (int) holder.cb.getTag();
                    CheckPlanParentEntity entity = groupList.get(position);
                    if (isChecked) {
                        entity.setCheck("Y");
                    } else {
                        entity.setCheck("N");
                    }
                    // The entity was already changed in place; set() writes the same object back
                    // into the same slot.
                    groupList.set(position, entity);
                }
            });

            groupHolder.tv_mfg = convertView.findViewById(R.id.tv_mfg);
            groupHolder.tv_name = convertView.findViewById(R.id.tv_name);
            groupHolder.tv_progress = convertView.findViewById(R.id.tv_progress);
            groupHolder.tv_modify = convertView.findViewById(R.id.tv_modify);
            groupHolder.tv_date = convertView.findViewById(R.id.tv_date);
            groupHolder.iv_expand = convertView.findViewById(R.id.iv_expand);
            groupHolder.iv_next = convertView.findViewById(R.id.iv_next);
            groupHolder.tb = convertView.findViewById(R.id.tb);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
            // The tag is updated before setChecked runs further down, so the listener fired by
            // setChecked on a recycled row writes into this group's entity and not into the group
            // the view showed before.
            groupHolder.cb.setTag(groupPosition);
        }

        CheckPlanParentEntity entity = groupList.get(groupPosition);

        final String mfg = entity.getMfg();
        String pre_date = entity.getPre_date();
        String kind = entity.getKind();

        groupHolder.tv_mfg.setText(mfg);
        groupHolder.tv_name.setText(entity.getName());
        groupHolder.tv_progress.setText(entity.getProgress());
        groupHolder.tv_modify.setText(entity.getCheck_time());
        // A new Bundle is made on every bind and shared by both click listeners below. el_type and
        // machine_type are joined to "" to make strings, so a value of 3 becomes "3" and a null
        // becomes "null".
        final Bundle bundle = new Bundle();
        bundle.putString("mfg",mfg);
        bundle.putString("pre_date",pre_date);
        bundle.putString("kind",kind);
        bundle.putString("el_type",""+entity.getEl_type());
        bundle.putString("machine_type",""+entity.getMachine_type());

        groupHolder.tv_date.setText(entity.getPre_date());

        // Any check value other than "Y", including null, leaves the box unchecked.
        if ("Y".equals(entity.getCheck())) {
            groupHolder.cb.setChecked(true);
        } else {
            groupHolder.cb.setChecked(false);
        }

        // The button shows 合格 only for result "Y"; anything else, including null, shows 不合格.
        if ("Y".equals(entity.getResult())) {
            groupHolder.tb.setText("合格");
        } else {
            groupHolder.tb.setText("不合格");
        }

        if (isExpanded) {
            groupHolder.iv_expand.setImageResource(R.drawable.arrow_up);
        } else {
            groupHolder.iv_expand.setImageResource(R.drawable.arrow_down);
        }

        final GroupHolder holder = groupHolder;

        // Both listeners are replaced on every bind, so on a recycled view they refer to this
        // group's bundle and position.
        groupHolder.iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("position", groupPosition);
                clickCallBack.onItemClick(holder.iv_next, bundle);
            }
        });

        groupHolder.tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tbStr = holder.tb.getText().toString();
                // isChecked is true when the button currently shows 不合格, which is when the group's
                // result is not "Y".
                boolean isChecked = "不合格".equals(tbStr);
                bundle.putInt("position", groupPosition);
                bundle.putBoolean("isChecked", isChecked);
                clickCallBack.onItemClick(holder.tb, bundle);
            }
        });
        return convertView;
    }

    /**
     * 获取二级列表中的视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            // Child views follow the same holder pattern as groups, but they attach no listeners
            // and need no position tag.
            convertView = inflater.inflate(R.layout.expand_check_plan_child, parent, false);
            itemHolder = new ItemHolder();
            itemHolder.tv_check = convertView.findViewById(R.id.tv_check);
            itemHolder.tv_plan = convertView.findViewById(R.id.tv_plan);
            itemHolder.tv_address = convertView.findViewById(R.id.tv_address);
            itemHolder.tv_contacts = convertView.findViewById(R.id.tv_contacts);
            itemHolder.tv_phone = convertView.findViewById(R.id.tv_phone);
            itemHolder.tv_date = convertView.findViewById(R.id.tv_date);
            itemHolder.tv_remark = convertView.findViewById(R.id.tv_remark);
            itemHolder.lv_remedy = convertView.findViewById(R.id.lv_remedy);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        List<CheckPlanChildEntity> lists = groupList.get(groupPosition).getChildList();
        CheckPlanChildEntity entity = lists.get(childPosition);

        itemHolder.tv_check.setText(entity.getCheck());
        itemHolder.tv_plan.setText(entity.getPlan());
        itemHolder.tv_address.setText(entity.getAddress());
        itemHolder.tv_contacts.setText(entity.getContacts());
        itemHolder.tv_phone.setText(entity.getPhone());
        itemHolder.tv_date.setText(entity.getFinish_date());
        itemHolder.tv_remark.setText(entity.getRemark());

        List<RemedyProjectEntity> list = entity.getList();

        // A null or empty remedy list leaves lv_remedy without an adapter, also on a recycled row.
        if (list != null && list.size() > 0) {
            // A new RemedyAdapter is built on every bind for the child's remedy list.
            RemedyAdapter adapter = new RemedyAdapter(context, list);
            itemHolder.lv_remedy.setAdapter(adapter);
        } else {
            itemHolder.lv_remedy.setAdapter(null);
        }
        return convertView;
    }

    /**
     * 指定位置上的子元素是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows return true so they can be selected.
        return true;
    }

    /**
     * Holds the child row's views so a recycled row skips its findViewById lookups.
     */
    public static class ItemHolder {
        TextView tv_check;
        TextView tv_plan;
        TextView tv_address;
        TextView tv_contacts;
        TextView tv_phone;
        TextView tv_date;
        TextView tv_remark;
        UserListView lv_remedy;
    }

    /**
     * Holds the group row's views; cb's tag carries the bound group position for the checkbox
     * listener.
     */
    public static class GroupHolder {
        CheckBox cb;
        TextView tv_mfg;
        TextView tv_name;
        TextView tv_progress;
        TextView tv_modify;
        TextView tv_date;
        Button tb;
        ImageView iv_expand;
        ImageView iv_next;
    }
}
