/*
 * Shows ProjectParentEntity rows for display only: main item, first-judge text and the nested
 * children through ProjectChildAdapter. The nested list is disabled and made unclickable once,
 * when its row is inflated. No click listeners are installed on the judge button or the nested
 * list. notifyPositionChange refreshes the judge text and children of one visible row in place, as
 * ProjectParentAdapter does.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.entity.ProjectParentEntity;
import com.example.ytqcwork.widget.UserListView;

import java.util.List;

public class ProjectParentAdapter1 extends BaseAdapter {
    private static final String TAG = "YT**ProjectParentAdapter1";
    private Context context;
    private List<ProjectParentEntity> list;

    private OnClickCallBack onClickCallBack;

    public ProjectParentAdapter1(Context context, List<ProjectParentEntity> list) {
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
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order rather than the entities.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated only when none is recycled; the holder with its cached views travels
        // in the view tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_project_parent01, null);
            holder = new ViewHolder();
            //通过findViewById()方法实例化
            holder.tv_main = (TextView) view.findViewById(R.id.tv_main);
            holder.first_judge = (Button) view.findViewById(R.id.first_judge);
            holder.lv_child = (UserListView) view.findViewById(R.id.lv_child);
            // These flags are set only at inflation. A recycled row keeps them because the holder
            // reuses the same nested list.
            holder.lv_child.setEnabled(false);
            holder.lv_child.setPressed(false);//去除按下时的阴影
            holder.lv_child.setClickable(false);//让点击事件失效
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProjectParentEntity entity = list.get(i);
        String main_item = entity.getMain_item();
        String first_judge = entity.getFirst_judge();
        List<ProjectChildEntity> childEntityList = entity.getChildEntityList();

        //设置主项目
        if (main_item != null && main_item.length() > 0) {
            holder.tv_main.setText( main_item);
        } else {
            holder.tv_main.setText("");
        }

        //设置状态
        if (first_judge != null && first_judge.length() > 0) {
            holder.first_judge.setText( first_judge);
        } else {
            holder.first_judge.setText("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", i);

        // A new child adapter is built per bind. A null or empty list clears it so recycled rows
        // drop the previous children.
        if (childEntityList != null && childEntityList.size() > 0) {
            ProjectChildAdapter adapter = new ProjectChildAdapter(context, childEntityList);
            holder.lv_child.setAdapter(adapter);
        } else {
            holder.lv_child.setAdapter(null);
        }

        return view;
    }

    private class ViewHolder {
        TextView tv_main;
        Button first_judge;
        UserListView lv_child;
    }

    /**
     * Works on visible rows only: a negative offset is skipped and an offset past the last shown
     * row yields a null view. Example: first visible 0 and position 2 update getChildAt(2).
     */
    public void notifyPositionChange(ListView listView, int position, ProjectParentEntity entity){
        int first = listView.getFirstVisiblePosition();
        if (position - first >= 0) {
            // child views are indexed relative to the first visible row
            View view = listView.getChildAt(position - first);
            if (view == null) {
                return;
            }
            List<ProjectChildEntity> childEntityList = entity.getChildEntityList();
            ViewHolder holder = (ViewHolder) view.getTag();
            // Text and children come from the entity argument rather than from list, so the row
            // shows whatever entity the caller passes.
            holder.first_judge.setText(entity.getFirst_judge());
            ProjectChildAdapter adapter = new ProjectChildAdapter(context, childEntityList);
            holder.lv_child.setAdapter(adapter);
        }
    }
    public interface OnClickCallBack{
        void onClick(View view, View view1, Bundle bundle);
    }
}
