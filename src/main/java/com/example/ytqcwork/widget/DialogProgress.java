/*
 * Builds a non-cancelable dialog around the dialog_pb_circle layout with one line of text.
 * setMessage must come before create, since create copies the message into the view once, and the
 * returned dialog is not shown yet.
 */
package com.example.ytqcwork.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.ytqcwork.R;

/**
 * 圆形进度对话框（dialog_pb_circle）
 */
public class DialogProgress {

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_pb_circle, null);
            TextView tv_show = view.findViewById(R.id.tv_show);
            tv_show.setText(message);
            return new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        }
    }
}
