/*
 * Binds a list of CheckItemParentEntity rows, each showing a main-item title, three Y/N/X judge
 * buttons and a nested UserListView of that entity's children. getView reuses the ViewHolder
 * cached in a recycled row's tag and paints the buttons from the entity's first judge. It then
 * wires clicks that write a new judge back into the same entity, and gives the child list to a new
 * ParentChildAdapter along with the handler and bundle passed to the constructor. The adapter
 * keeps the caller's list object, so judges set by clicks land in the entities the caller holds.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckItemChildEntity;
import com.example.ytqcwork.entity.CheckItemParentEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.widget.UserListView;

import java.util.List;

public class PartParentAdapter extends BaseAdapter {
    private static final String TAG = "YT**PartParentAdapter";
    private Context context;
    private List<CheckItemParentEntity> list;
    /**
     * The handler and bundle are not read in this class; they are only forwarded to each
     * ParentChildAdapter built in getView.
     */
    private Handler handler;
    private Bundle bundle;

    private ViewCallback viewCallback;

    public PartParentAdapter(Context context, Handler handler, Bundle bundle, List<CheckItemParentEntity> list) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.bundle = bundle;
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public int getCount() {
        // Reads the caller's list each time, so entries added or removed there show up after the
        // next notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entity's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when the ListView offers no recycled view; its child views are
        // looked up once and cached in the holder, so later binds skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_check_item_parent1, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.tv_main = (TextView) view.findViewById(R.id.tv_main);
            holder.sp_y = (Button) view.findViewById(R.id.sp_y);
            holder.sp_n = (Button) view.findViewById(R.id.sp_n);
            holder.sp_x = (Button) view.findViewById(R.id.sp_x);
            holder.lv_child = (UserListView) view.findViewById(R.id.lv_child);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CheckItemParentEntity entity = list.get(i);
        //设置头项
        if (TextUtils.isEmpty(entity.getMain_item())) {
            holder.tv_main.setText( "");
        }else {
            holder.tv_main.setText( entity.getMain_item());
        }
        //设置判定
        String temp_sp = entity.getFirst_judge();
        // An empty or null judge is painted the same as Y, but "Y" is not written into the entity
        // until the Y button is clicked.
        if (TextUtils.isEmpty(temp_sp)) {
            holder.sp_y.setBackgroundResource(R.color.on);//Y
            holder.sp_n.setBackgroundResource(R.color.off);//N
            holder.sp_x.setBackgroundResource(R.color.off);//X
        } else if (temp_sp.equals("Y")) {
            holder.sp_y.setBackgroundResource(R.color.on);//Y
            holder.sp_n.setBackgroundResource(R.color.off);//N
            holder.sp_x.setBackgroundResource(R.color.off);//X
        } else if (temp_sp.equals("N")){
            holder.sp_n.setBackgroundResource(R.color.on);
            holder.sp_y.setBackgroundResource(R.color.off);
            holder.sp_x.setBackgroundResource(R.color.off);//X
        } else if (temp_sp.equals("X")) {
            holder.sp_x.setBackgroundResource(R.color.on);
            holder.sp_n.setBackgroundResource(R.color.off);//N
            holder.sp_y.setBackgroundResource(R.color.off);
        }

        // The listeners capture this holder and this bind's entity. All three are replaced on
        // every bind, so a recycled row's buttons always write to the entity it currently shows.
        final ViewHolder finalHolder = holder;
        // A click stores the judge in the entity and recolors the three buttons. The next bind
        // repaints them from getFirst_judge().
        holder.sp_y.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogModel.i(TAG, "Y");
                        entity.setFirst_judge("Y");
                        finalHolder.sp_y.setBackgroundResource(R.color.on);//Y
                        finalHolder.sp_n.setBackgroundResource(R.color.off);//N
                        finalHolder.sp_x.setBackgroundResource(R.color.off);//X
                    }
                }
        );
        holder.sp_n.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogModel.i(TAG, "N");
                        entity.setFirst_judge("N");
                        finalHolder.sp_n.setBackgroundResource(R.color.on);
                        finalHolder.sp_y.setBackgroundResource(R.color.off);
                        finalHolder.sp_x.setBackgroundResource(R.color.off);//X
                    }
                }
        );
        holder.sp_x.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogModel.i(TAG, "X");
                        entity.setFirst_judge("X");
                        finalHolder.sp_x.setBackgroundResource(R.color.on);
                        finalHolder.sp_n.setBackgroundResource(R.color.off);//N
                        finalHolder.sp_y.setBackgroundResource(R.color.off);
                    }
                }
        );

        // A new ParentChildAdapter is built on every bind. A null or empty child list clears the
        // nested adapter so a recycled row drops the previous entity's children. Any exception
        // here is only logged and the row is still returned.
        try {
            List<CheckItemChildEntity> childEntityList = entity.getChildEntityList();
            if (childEntityList != null && childEntityList.size() > 0) {
                ParentChildAdapter adapter = new ParentChildAdapter(context, handler, bundle, childEntityList);
                holder.lv_child.setAdapter(adapter);
            } else {
                holder.lv_child.setAdapter(null);
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }

        return view;
    }

    public interface ViewCallback {
        void onClick(UserListView conlv, String work, int i, int j);
    }

    /**
     * Holds one row's views; it is stored as the view tag on inflation and read back when the row
     * is recycled.
     */
    private class ViewHolder {
        LinearLayout ll_item;
        TextView tv_main;
        Button sp_y, sp_n, sp_x;
        UserListView lv_child;
    }
}
