/*
 * Binds ProjectParentEntity rows, each with a main-item title, a first-judge button and a nested
 * UserListView whose children are shown through ProjectChildAdapter. A click on the judge button
 * and a click on a child row both go to the single OnClickCallBack set by setOnClickCallBack. Each
 * passes the two row views in opposite order and a Bundle with the parent position, and a child
 * click also adds that child's bad code. notifyPositionChange lets the caller refresh one visible
 * row's judge and children in place without rebinding the list.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.ProjectChildEntity;
import com.example.ytqcwork.entity.ProjectParentEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.widget.UserListView;

import java.util.List;

public class ProjectParentAdapter extends BaseAdapter {
    private static final String TAG = "YT**ProjectParentAdapter";
    private final Context context;
    private final List<ProjectParentEntity> list;

    private OnClickCallBack onClickCallBack;

    public ProjectParentAdapter(Context context, List<ProjectParentEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Must be set before rows can be clicked, because both listeners call the callback without
     * checking it.
     */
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
        // The position is used as the id and matches the "position" value put in the bundle.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_project_parent, null);
            holder = new ViewHolder();
            //通过findViewById()方法实例化
            holder.tv_main = (TextView) view.findViewById(R.id.tv_main);
            holder.first_judge = (Button) view.findViewById(R.id.first_judge);
            holder.lv_child = (UserListView) view.findViewById(R.id.lv_child);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProjectParentEntity entity = list.get(i);
        String main_item = entity.getMain_item();
        String first_judge = entity.getFirst_judge();
        List<ProjectChildEntity> childEntityList = entity.getChildEntityList();

        //设置主项目
        if (main_item != null && !main_item.isEmpty()) {
            holder.tv_main.setText( main_item);
        } else {
            holder.tv_main.setText("");
        }

        //设置状态
        if (first_judge != null && !first_judge.isEmpty()) {
            holder.first_judge.setText( first_judge);
        } else {
            holder.first_judge.setText("");
        }
        // One new Bundle per bind is shared by both listeners, so after a child click its bad_code
        // stays in the bundle for later judge clicks on this same bind.
        Bundle bundle = new Bundle();
        bundle.putInt("position", i);
        final ViewHolder finalHolder = holder;
        holder.first_judge.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogModel.i(TAG, "first_judge");
                        // Judge clicks pass the button first and the nested list second.
                        onClickCallBack.onClick(finalHolder.first_judge, finalHolder.lv_child, bundle);

                    }
                }
        );

        // A new child adapter and listener are installed on every bind. A null or empty list
        // clears both, so a recycled row loses the previous entity's children and clicks.
        if (childEntityList != null && !childEntityList.isEmpty()) {
            ProjectChildAdapter adapter = new ProjectChildAdapter(context, childEntityList);
            holder.lv_child.setAdapter(adapter);
            holder.lv_child.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // position is the child's position in the nested list, so it indexes
                            // childEntityList directly.
                            String bad_code = childEntityList.get(position).getBad_coder();
                            bundle.putString("bad_code", bad_code);
                            LogModel.i(TAG, "bad_code:"+bad_code);
                            // Child clicks reverse the view order: the nested list first, the
                            // judge button second.
                            onClickCallBack.onClick(finalHolder.lv_child, finalHolder.first_judge, bundle);
                        }
                    }
            );
        } else {
            holder.lv_child.setAdapter(null);
            holder.lv_child.setOnItemClickListener(null);
        }

        return view;
    }

    private class ViewHolder {
        TextView tv_main;
        Button first_judge;
        UserListView lv_child;
    }

    /**
     * Only on-screen rows are updated. A row above the first visible one fails the sign check, and
     * a row past the last one gives a null view. Example: first visible 3 and position 5 update
     * getChildAt(2). The row's tag must be the ViewHolder set in getView.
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
            holder.first_judge.setText(entity.getFirst_judge());
            // Judge text and children come from the entity argument, not from list, and the nested
            // click listener from the last getView is left in place.
            ProjectChildAdapter adapter = new ProjectChildAdapter(context, childEntityList);
            holder.lv_child.setAdapter(adapter);
        }
    }
    /**
     * Receives the clicked view, the row's other view and the shared bundle with the position and,
     * for child clicks, bad_code.
     */
    public interface OnClickCallBack{
        void onClick(View view, View view1, Bundle bundle);
    }
}
