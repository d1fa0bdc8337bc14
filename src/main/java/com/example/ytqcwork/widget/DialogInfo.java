/*
 * Shows a non-cancelable message dialog from the custom_alert_dialog layout with one or two
 * buttons. Each button first dismisses the dialog and then calls its matching method on the
 * listener, so the listener runs with the dialog already closed.
 */
package com.example.ytqcwork.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.ytqcwork.R;

/**
 * 提示对话框（custom_alert_dialog）：negative 为 null 时只有一个按钮
 */
public class DialogInfo {

    public interface CustomClickListener {
        void clickPositive();

        void clickNegative();
    }

    public static void showDialog(Context context, CharSequence message, String positive, String negative,
                                  final CustomClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
        // setCancelable(false) makes the back key and outside touches do nothing, so the buttons
        // are the only way out.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        TextView tv_message = view.findViewById(R.id.message);
        tv_message.setText(message);
        Button bt_positive = view.findViewById(R.id.positive);
        bt_positive.setText(positive);
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.clickPositive();
            }
        });
        Button bt_negative = view.findViewById(R.id.negative);
        // With no negative label the second button is hidden and clickNegative is never called,
        // but a listener is still required for the positive button.
        if (negative == null) {
            bt_negative.setVisibility(View.GONE);
        } else {
            bt_negative.setText(negative);
            bt_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.clickNegative();
                }
            });
        }
        dialog.show();
    }
}
