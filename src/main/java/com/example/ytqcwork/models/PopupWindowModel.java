/*
 * Builds anchored popup pickers that write a typed or chosen value back into the Button they drop
 * down from, and supplies the checkable responsibility lists used by the QC screens. Each picker
 * method inflates its layout, creates a focusable PopupWindow that closes on an outside touch,
 * shows it at the button and returns it so the caller can dismiss it; only the list pickers
 * dismiss themselves after a pick. One getList reads departments for the bundle's el_type from the
 * local qc_duty_unit table, the other returns a fixed coded list, and both wrap every string in an
 * unchecked CheckedEntity.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.entity.CheckedEntity;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowModel {
    /**
     * Log tag passed to LogModel.i by both getList methods.
     */
    private static final String TAG = "YT**" + PopupWindowModel.class.getSimpleName();
    /**
     * Width in pixels of the three list pickers; the free-text popup uses its own width of 500.
     */
    private static final int LIST_WIDTH = 180;

    // 数字输入
    public static PopupWindow setPopupEditText(Context context, final Button button) {
        // The button is both the anchor and the target: every edit in the popup's EditText is
        // copied straight into the button's text.
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.layout_popup_et, null);
        EditText editText = (EditText) myView.findViewById(R.id.et);
        // PopupWindow sizes are in pixels, so 500 is a fixed pixel width whatever the screen
        // density.
        int width = 500;
        final PopupWindow mPopWindow = new PopupWindow(myView, width, LayoutParams.WRAP_CONTENT);
        // Focusable is needed for the EditText inside to receive keyboard input; with outside
        // touch enabled, tapping elsewhere closes the popup, and that or a dismiss on the returned
        // window is the only way it closes.
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003F51B5));
        // The negative y offset of 100 pixels lifts the popup up from the button's bottom edge, so
        // it partly overlaps the button.
        mPopWindow.showAsDropDown(button, 0, -100);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the button always mirrors the field's full current
                // text, including an empty string when the field is cleared.
                button.setText(s.toString());
            }
        });

        return mPopWindow;
    }

    // Y, N
    public static PopupWindow setPopupResult(Context context, final Button button) {
        // Two-choice picker; layout_popup_judge is shared with the three- and five-choice pickers.
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.layout_popup_judge, null);

        ListView lv_popup = (ListView) myView.findViewById(R.id.lv_popup);

        // The adapter displays this array and the click handler indexes it by position, so one
        // array keeps the shown text and the written value in step; reordering it changes both.
        final String[] value = new String[]{"Y", "N"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.list_item_textview,
                R.id.tv_name,
                value);
        lv_popup.setAdapter(adapter);

        final PopupWindow mPopWindow = new PopupWindow(myView, LIST_WIDTH, LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003F51B5));

        // Shown before the click listener is attached; clicks are only dispatched after this
        // method returns on the UI thread, so the order is harmless.
        mPopWindow.showAsDropDown(button, 0, -100);

        //响应列表项点击事件
        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Example: tapping the second row gives position 1, so the button text becomes "N"
                // and the popup closes.
                button.setText(value[position]);
                mPopWindow.dismiss();
            }
        });

        return mPopWindow;
    }

    // Y, N, X
    public static PopupWindow setPopupJudge(Context context, final Button button) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.layout_popup_judge, null);

        ListView lv_popup = (ListView) myView.findViewById(R.id.lv_popup);

        // Adds "X" as a third answer beside Y and N.
        final String[] value = new String[]{"Y", "N", "X"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.list_item_textview,
                R.id.tv_name,
                value);
        lv_popup.setAdapter(adapter);

        final PopupWindow mPopWindow = new PopupWindow(myView, LIST_WIDTH, LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003F51B5));

        // An offset of 200 rather than 100 pixels lifts this three-row list further up over the
        // anchor.
        mPopWindow.showAsDropDown(button, 0, -200);


        //响应列表项点击事件
        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                button.setText(value[position]);
                mPopWindow.dismiss();
            }
        });

        return mPopWindow;
    }

    // A, B, C, D, 0
    public static PopupWindow setPopupGrade(Context context, final Button button) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.layout_popup_judge, null);

        ListView lv_popup = (ListView) myView.findViewById(R.id.lv_popup);
        // Five grades, the last being the character zero rather than a letter.
        final String[] value = new String[]{"A", "B", "C", "D", "0"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.list_item_textview,
                R.id.tv_name,
                value);
        lv_popup.setAdapter(adapter);

        final PopupWindow mPopWindow = new PopupWindow(myView, LIST_WIDTH, LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x003F51B5));

        // Shown with no offset, so the list starts directly at the button's bottom-left corner.
        mPopWindow.showAsDropDown(button);

        //响应列表项点击事件
        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Example: tapping the fifth row gives position 4 and writes "0" to the button.
                button.setText(value[position]);
                mPopWindow.dismiss();
            }
        });

        return mPopWindow;
    }

    /**
     * Collects the duty_depart of every qc_duty_unit row matching the bundle's el_type whose flag
     * column is "1": the gs column when QC_PLAN is "1", otherwise the mt column, including when
     * QC_PLAN is missing. Throws if el_type is absent or no row matches; returns an empty list
     * when rows exist but none is flagged. Duplicates are kept in query order.
     */
    public static List<CheckedEntity> getList(Context context, Bundle bundle) throws Exception {
        String qc_type = bundle.getString(YTConstants.QC_PLAN);

        LogModel.i(TAG, "qc_type:" + qc_type);

        String el_type = bundle.getString("el_type");

        LogModel.i(TAG, "el_type:" + el_type);

        // Rejects null, empty and the literal text "null" before touching the database; the
        // message asks the user to confirm the type with quality assurance.
        if (el_type == null || el_type.length() == 0 || el_type.equals("null")) {
            throw new Exception("未找到对应梯型，请联系品保确认");
        }

        List<String> list = new ArrayList<String>();
        DnDbHelper dbHelper = null;
        SQLiteDatabase db = null;
        String sel = null;
        String mt = null;
        String gs = null;
        String duty_depart = null;

        Cursor cursor = null;
        int index_mt = 0;
        int index_gs = 0;
        int index_duty_depart = 0;
        try {
            dbHelper = DnDbHelper.getDBHelper(context);
            db = dbHelper.openLink();
            sel = "select * from qc_duty_unit where el_type =?";
            cursor = db.rawQuery(sel, new String[]{el_type});

            // getColumnIndex returns -1 for a missing column, so a table without these columns
            // makes getString fail inside the loop.
            index_mt = cursor.getColumnIndex("mt");
            index_gs = cursor.getColumnIndex("gs");

            index_duty_depart = cursor.getColumnIndex("duty_depart");

            // Thrown inside the try, so the finally block still closes the cursor and the link.
            if (cursor.getCount() == 0) {
                throw new Exception("未找到该梯型（" + el_type + "）资料，请联系品保确认");
            }

            while (cursor.moveToNext()) {
                // Example: with QC_PLAN "1", a row with gs "1" and mt "0" is added; with QC_PLAN
                // "2" the same row is skipped because only mt is checked.
                if ("1".equals(qc_type)) {
                    gs = cursor.getString(index_gs);
                    if ("1".equals(gs)) {
                        duty_depart = cursor.getString(index_duty_depart);

                        list.add(duty_depart);
                    }
                } else {
                    mt = cursor.getString(index_mt);
                    if ("1".equals(mt)) {
                        duty_depart = cursor.getString(index_duty_depart);

                        list.add(duty_depart);
                    }
                }
            }

        } finally {
            // cursor is still null if getting the helper, opening the link or the query threw.
            if (cursor != null) {
                cursor.close();
            }
            // Closes through a fresh getDBHelper lookup rather than the local dbHelper, which is
            // still null if the first lookup threw.
            DnDbHelper.getDBHelper(context).closeLink();
        }

        // Every department starts unchecked; selection state lives only in the returned entities.
        List<CheckedEntity> entityList = new ArrayList<CheckedEntity>();
        for (int i = 0; i < list.size(); i++) {
            entityList.add(new CheckedEntity(list.get(i), false));
        }

        return entityList;
    }

    /**
     * Returns a fixed list with no database access: QC_PLAN "2" gives the service-check groups,
     * and any other value, including null, gives the self-installation groups plus factory and
     * sales entries. Each string starts with a two-character code followed by its description, and
     * every entry starts unchecked.
     */
    public static List<CheckedEntity> getList(Bundle bundle) {
        String qc_type = bundle.getString(YTConstants.QC_PLAN);

        LogModel.i(TAG, "qc_type:" + qc_type);

        List<String> list = new ArrayList<String>();
        // The 4x and 5x groups appear in both branches; only the 2x group here differs from the
        // 1x, 3x and 7Z groups in the else branch.
        if ("2".equals(qc_type)) {
            //服务检查
            list.add("21（服务自保欠件或未装）");
            list.add("24（服务自保作业尺寸不良）");
            list.add("25（服务自保作业不良，寸法外）");
            list.add("22（服务自保保护损伤）");
            list.add("23（服务自保现品不符）");
            list.add("26（服务自保性能不良）");
            list.add("2A（服务自保已整改计点）");
            list.add("2B（服务自保已整改不计点）");
            list.add("17（工事余留）");
            list.add("29（服务自保不计点不良）");
            list.add("20（服务自保无不良）");
            list.add("2Z（服务自保负责推展）");

            //业主
            list.add("41（业主欠件或未装）");
            list.add("44（业主作业尺寸不良）");
            list.add("45（业主作业不良，寸法外）");
            list.add("42（业主保护损伤）");
            list.add("43（业主现品不符）");
            list.add("46（业主性能不良）");
            list.add("4A（业主已整改计点）");
            list.add("4B（业主已整改不计点）");
            list.add("49（业主不计点不良）");
            // This entry, like 10 and the else-branch 50, uses a space and an ASCII parenthesis
            // instead of a full-width one, so code that splits code from text on the bracket must
            // accept both forms.
            list.add("40 (业主无不良)");

            //工事或服务网点
            list.add("51（工事或服务网点欠件或未装）");
            list.add("54（工事或服务网点作业尺寸不良）");
            list.add("55（工事或服务网点作业不良，寸法外）");
            list.add("52（工事或服务网点保护损伤）");
            list.add("53（工事或服务网点现品不符）");
            list.add("56（工事或服务网点性能不良）");
            list.add("5A（工事或服务网点已整改计点）");
            list.add("5B（工事或服务网点已整改不计点）");
            list.add("59（工事或服务网点不计点不良）");
            list.add("50（工事或服务网点无不良）");
            list.add("5Z（工事或服务网点负责推展）");


        } else {
            //工事自装
            list.add("11（工事自装欠件或未装）");
            list.add("14（工事自装作业尺寸不良）");
            list.add("15（工事自装作业不良，寸法外）");
            list.add("12（工事自装保护损伤）");
            list.add("13（工事自装现品不符）");
            list.add("16（工事自装性能不良）");
            list.add("1A（工事自装已整改计点）");
            list.add("1B（工事自装已整改不计点）");
            list.add("19（工事自装不计点不良）");
            list.add("10 (工事自装无不良)");
            list.add("1Z（工事自装负责推展）");

            //业主
            list.add("41（业主欠件或未装）");
            list.add("44（业主作业尺寸不良）");
            list.add("45（业主作业不良，寸法外）");
            list.add("42（业主保护损伤）");
            list.add("43（业主现品不符）");
            list.add("46（业主性能不良）");
            list.add("4A（业主已整改计点）");
            list.add("4B（业主已整改不计点）");
            list.add("49（业主不计点不良）");
            list.add("40 (业主无不良)");

            //工事或服务网点
            list.add("51（工事或服务网点欠件或未装）");
            list.add("54（工事或服务网点作业尺寸不良）");
            list.add("55（工事或服务网点作业不良，寸法外）");
            list.add("52（工事或服务网点保护损伤）");
            list.add("53（工事或服务网点现品不符）");
            list.add("56（工事或服务网点性能不良）");
            list.add("5A（工事或服务网点已整改计点）");
            list.add("5B（工事或服务网点已整改不计点）");
            list.add("59（工事或服务网点不计点不良）");
            list.add("50 (工事或服务网点无不良)");
            list.add("5Z（工事或服务网点负责推展）");

            //工厂
            list.add("31（工厂欠件或未装）");
            list.add("34（工厂作业尺寸不良）");
            list.add("35（工厂作业不良，寸法外）");
            list.add("32（工厂保护损伤）");
            list.add("33（工厂现品不符）");
            list.add("36（工厂性能不良）");
            list.add("3A（工厂已整改计点）");
            list.add("3B（工厂已整改不计点）");
            list.add("39（工厂不计点不良）");

            //营业
            list.add("7Z（营业负责推展）");

        }


        List<CheckedEntity> entityList = new ArrayList<CheckedEntity>();
        for (int i = 0; i < list.size(); i++) {
            entityList.add(new CheckedEntity(list.get(i), false));
        }

        return entityList;
    }

    /**
     * calculate the best popup window location  x, y
     *
     * @param anchorView   the view on which the PopupWindow is to be displayed
     * @param contentView: the content view of the PopupWindow
     * @return the popup window x, y point
     */
    private static int[] calculatePopWindowPos(View anchorView, View contentView) {
        // Picks a screen position: below the anchor if the measured content fits between the
        // anchor's bottom and the screen bottom, otherwise above it; in both cases x right-aligns
        // the popup to the screen edge. Example: a screen 1920 high with the anchor top at 1700,
        // anchor height 100 and content height 300 gives 1920 - 1700 - 100 = 120 < 300, so y =
        // 1700 - 300 = 1400.
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // get the anchor button's location in screen
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // get the screen's height and width
        final int screenHeight = getScreenHeight(anchorView.getContext());
        final int screenWidth = getScreenWidth(anchorView.getContext());
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, when its
        // width and height are still zero.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // measure the content view's height/width
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // judge whether need to show above or under the anchor view
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }

    /**
     * Full display height in pixels from the resources' display metrics; used by the position
     * calculation.
     */
    public static int getScreenHeight(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Full display width in pixels; used to right-align the popup.
     */
    public static int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

}
