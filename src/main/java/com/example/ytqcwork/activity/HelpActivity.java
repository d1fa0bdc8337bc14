/*
 * Help screen built on LocaleActivity: it supplies the activity_help layout and, in initView after
 * the base setup, wires a clear-data button behind a confirmation dialog. Confirming deletes the
 * file at YTConstants.FILE_DATABASE, while choosing the other button closes the screen. A second,
 * test button is hidden.
 */
package com.example.ytqcwork.activity;

import android.view.View;
import android.widget.Button;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.models.FileModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.widget.DialogInfo;

public class HelpActivity extends LocaleActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        super.initView();
        Button bt_clear = findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfo.showDialog(HelpActivity.this, "清空数据，会导致所有数据清空，请谨慎操作！！！", "清空数据", "返回", new DialogInfo.CustomClickListener() {
                    @Override
                    public void clickPositive() {
                        // Deletes the whole database file, so every record stored in it is lost;
                        // the dialog is the only step before this.
                        FileModel.delete(YTConstants.FILE_DATABASE);
                    }

                    @Override
                    public void clickNegative() {
                        // Choosing 返回 finishes the activity rather than only leaving the dialog.
                        finish();
                    }
                });
            }
        });
        Button bt_test = findViewById(R.id.bt_test);
        // GONE means the test button takes no space and cannot be tapped, though its listener is
        // still attached.
        bt_test.setVisibility(View.GONE);
        bt_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        ToastModel.showLong(HelpActivity.this, "123").show();
                    }
                }.start();
            }
        });
    }
}
