/*
 * Shows the remedy items of the record that the incoming "bundle" extra describes, and lets the
 * user add an item or open one for editing. initData reads the bundle and sets the title, so it
 * must run after initView has found tv_title and before initEvent. initEvent's getItem passes that
 * bundle to RemedyAddData to build the list. Tapping a row opens AddRemedyWindow with request
 * 0x100, and an OK result reloads the list through initEvent.
 */
package com.example.ytqcwork.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.RemedyProjectAddAdapter;
import com.example.ytqcwork.data.RemedyAddData;
import com.example.ytqcwork.entity.RemedyProjectEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.List;

/*
 新增
 */
public class AddRemedyActivity extends LocaleActivity {
    private static final String TAG = "YT**AddRemedyActivity";
    RemedyProjectAddAdapter adapter;
    /**
     * Backs the adapter, and row clicks index into it by position, so it is always replaced
     * together with the adapter.
     */
    List<RemedyProjectEntity> entityList;
    private Bundle bundle;
    private TextView tv_title;
    private ListView lv_add;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_remedy;
    }

    @Override
    protected void initView() {
        super.initView();
        Button bt_add = findViewById(R.id.bt_add);
        tv_title = findViewById(R.id.tv_title);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem(AddRemedyActivity.this);
            }
        });
        lv_add = findViewById(R.id.lv_add);
        lv_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RemedyProjectEntity entity = entityList.get(position);
                String flag = entity.getFlag();
                LogModel.i(TAG, "flag:" + flag);
                Intent intent = new Intent(AddRemedyActivity.this, AddRemedyWindow.class);
                // The flag goes into this screen's own bundle, so the window also gets every key
                // this screen was started with; each tap overwrites the previous flag.
                bundle.putString("flag", flag);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 0x100);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            // Every load and the title need the bundle, so a missing extra stops the screen at
            // once.
            throw new AssertionError();
        }
        // For example, a title of "A" shows "A新增".
        tv_title.setText(bundle.getString("title") + "新增");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        getItem(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getItem(Context mContext) {
        try {
            entityList = RemedyAddData.getList(mContext, bundle);
            adapter = new RemedyProjectAddAdapter(mContext, entityList, bundle);
            // Only setAdapter is posted to the main looper; any exception from building the list
            // becomes message 90 instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_add.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addItem(Context mContext) {
        try {
            // Same steps as getItem, but the list comes from getAddList. The result replaces the
            // shown list and adapter outright.
            entityList = RemedyAddData.getAddList(mContext, bundle);
            adapter = new RemedyProjectAddAdapter(mContext, entityList, bundle);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_add.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // No toast once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 90:
                    ToastModel.showLong(AddRemedyActivity.this, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or any other request code leaves the list as it is.
        if (requestCode == 0x100 && resultCode == RESULT_OK) {
            LogModel.i(TAG, "0x100");
            initEvent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
