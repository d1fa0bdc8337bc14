/*
 * Shows a list of CheckItemEntity rows loaded through ProjectAddData and opens AddProjectWindow to
 * edit the row that is tapped. initData takes the bundle from the launching intent and sets the
 * title. initEvent fills the list through getItem, and the add button swaps in the list that
 * getAddList returns. Tapping a row passes its flag to the editor in that same bundle, and a
 * RESULT_OK reply runs initEvent again so the list is reloaded. Errors are logged and shown as a
 * long toast through the main-thread handler with message code 90.
 */
package com.example.ytqcwork.activity;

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

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.ProjectAddAdapter;
import com.example.ytqcwork.data.ProjectAddData;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.List;

public class AddProjectActivity extends LocaleActivity {

    private static final String TAG = "YT**AddRemedyActivity";

    private Bundle bundle;
    private ListView lv_add;
    ProjectAddAdapter adapter;
    /**
     * This must be the list the current adapter was built from, because onItemClick looks rows up
     * in it by the clicked position. getItem and addItem always replace the list and the adapter
     * together.
     */
    List<CheckItemEntity> entityList;
    private TextView tv_title;

    // 刷新UI
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            // Message code 90 carries error text, which is shown as a long toast. The isFinishing
            // check above drops it once the activity is closing.
            if (msg.what == 90) {
                ToastModel.showLong(AddProjectActivity.this, LogModel.getMsg(msg)).show();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_project;
    }

    @Override
    protected void initView() {
        super.initView();
        Button bt_add = findViewById(R.id.bt_add);
        tv_title = findViewById(R.id.tv_title);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem(AddProjectActivity.this);
            }
        });

        lv_add = findViewById(R.id.lv_add);
        lv_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckItemEntity entity = entityList.get(position);
                String flag = entity.getFlag();
                LogModel.i(TAG, "flag:" + flag);

                Intent intent = new Intent(AddProjectActivity.this, AddProjectWindow.class);
                // The flag is written into the bundle that came with this activity's intent, so it
                // also stays there for later getList and getAddList calls.
                bundle.putString("flag", flag);
                intent.putExtra("bundle", bundle);
                // The request code 0x100 is matched in onActivityResult. AddProjectWindow sets
                // RESULT_OK on save, on delete and on the back key, so each of those reloads this
                // list.
                startActivityForResult(intent, 0x100);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        bundle = intent.getBundleExtra("bundle");
        // A missing bundle stops the screen with an AssertionError, since every load in this class
        // reads from it.
        if (bundle == null) {
            throw new AssertionError();
        }
        String title = bundle.getString("title");
        // tv_title is assigned in initView, so this line needs initView to have run first.
        tv_title.setText(title + "新增");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // 获取新增条目
        getItem(this);
    }

    //获取新增条目
    private void getItem(Context mContext) {
        try {
            // This runs on the calling thread. The adapter is attached through handler.post, so it
            // is set on the main looper's next pass.
            entityList = ProjectAddData.getList(mContext, bundle);
            adapter = new ProjectAddAdapter(mContext, entityList);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_add.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            // If the loader throws, entityList keeps its previous value and the exception text is
            // shown as a toast.
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    //增加条目
    private void addItem(Context mContext) {
        try {
            // The shown list is replaced by what getAddList returns for the same bundle, and later
            // row clicks index into this new list.
            entityList = ProjectAddData.getAddList(mContext, bundle);
            adapter = new ProjectAddAdapter(mContext, entityList);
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

    // startActivityForResult_返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the edit request reloads the list. A cancelled or unknown
        // result changes nothing.
        if (requestCode == 0x100 && resultCode == RESULT_OK) {
            LogModel.i(TAG, "0x100");
            // 返回后刷新条目
            initEvent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
