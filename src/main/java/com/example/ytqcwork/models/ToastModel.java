/*
 * Builds short or long Toasts with the given text but does not show them; callers must call show()
 * on the returned Toast.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.widget.Toast;

public class ToastModel {
    public static Toast showShort(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(text);
        return toast;
    }

    public static Toast showLong(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setText(text);
        return toast;
    }
}
