/*
 * Exports the failed inspection items for one work order, date and check kind into an .xls file in
 * the app's external cache export folder, then lets the user open that file. initData copies the
 * fragment arguments into fields. The export button starts a worker thread, which builds summary
 * rows in getData and item rows in getPartItem from two SQLite tables and writes both through
 * ExcelModel. The thread then hands the file path to the main-thread handler, which shows it in
 * tv_show. Tapping that text calls openFolder, which opens the file in a viewer app through a
 * FileProvider URI. Errors from any step go to the handler as code 90 and appear as a toast.
 */
package com.example.ytqcwork.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.ytqcwork.R;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.ExcelModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.io.File;
import java.util.ArrayList;

/*
 * 不良导出
 * */
public class BadExportFragment extends LazyFragment {

    private static final String TAG = "YT**BadExportFragment";
    /**
     * Kept after initData so that getData can read "customer" at export time.
     */
    private Bundle bundle;
    private String mfg;//作番
    private String pre_date;//日期
    private String kind;//检查别
    /**
     * Shows the path of the last exported file, and openFolder rebuilds the file from this text.
     */
    private TextView tv_show;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_bad_export;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Button bt_export= (Button) view.findViewById(R.id.bt_export);
        bt_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database query and file writing run off the main thread, and results reach
                // the UI only through handler messages.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // The same arguments give the same name, for example mfg "M1", kind
                            // "K2" and pre_date "D3" give "M1_K2_D3.xls", so a repeated export
                            // targets the same file.
                            String fileName = mfg+"_"+kind+"_"+pre_date+".xls";
                            final String path ="/storage/emulated/0/Android/data/com.example.ytqcwork/cache/export/";
                            File file = new File(path);
                            // mkdirs creates every missing parent directory, and its return value
                            // is not checked.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            File f = new File(file, fileName);
                            // Both writers get the same File, with the summary rows passed first
                            // and the item rows second.
                            ExcelModel.writeToExcel(f,getData());
                            ExcelModel.writeToExcel1(f,getPartItem());

                            // Code 11 carries the absolute path as obj.
                            handler.sendMessage(handler.obtainMessage(11, f.getPath()));

                        }catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(90, e.toString()));
                        }
                    }
                }.start();
            }
        });

        tv_show= (TextView) view.findViewById(R.id.tv_show);
        tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tv_show holds the full path; openFolder expects the file name
                openFolder(new File(tv_show.getText().toString()).getName());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        bundle=getArguments();
        // The fragment cannot work without its arguments, so creating it without a Bundle fails
        // here at once.
        if (bundle == null) {
            throw new AssertionError();
        }
        String title=bundle.getString("title");
        // mfg, pre_date and kind serve as the query filter in getPartItem and also as parts of the
        // file name.
        mfg=bundle.getString("mfg");
        pre_date=bundle.getString("pre_date");
        kind=bundle.getString("kind");
        setTitle(title);
    }

    /**
     * The handler is bound to the main looper, so handleMessage runs on the UI thread: code 11
     * shows the path, 61 and 62 show and hide the progress dialog, and 90 shows a toast.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is gone or finishing are dropped, so a late
            // export result never touches a dead view.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 11:
                        tv_show.setText(msg.obj.toString());
                        break;
                    case 61:
                        showProgressDialog(getString(R.string.please_wait));
                        break;
                    case 62:
                        hideProgressDialog();
                        break;
                    case 90:
                        ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                        break;
                }
            } catch (Exception e) {
                // A failure inside a case is posted back to this same handler as a toast.
                LogModel.printLog(TAG, e);
                handler.sendMessage(handler.obtainMessage(90, e.toString()));
            }

        }
    };

    /**
     * 打开导出的文件
     */
    private void openFolder(String path) {
        try {
            // The argument is a bare file name, and the export directory is put in front of it
            // here.
            path="/storage/emulated/0/Android/data/com.example.ytqcwork/cache/export/"+path;
            File file = new File(path);
            if (file.exists()) {
                file.mkdirs();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a provider declared for the app that covers this directory,
            // otherwise getUriForFile throws, and the catch below turns that into a toast.
            Uri uri = FileProvider.getUriForFile(mContext, "com.example.ytqcwork.provider", file);
            // This permission lets the viewer app read the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogModel.i(TAG, "path:" + uri.getPath());
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            // If no installed app handles the Excel MIME type, startActivityForResult throws and
            // the catch block reports it.
            startActivityForResult(intent, 0x101);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 0x101 the result is only logged, and resultCode and data are ignored.
        if(requestCode==0x101){
            LogModel.i(TAG,"101");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //导出数据
    private ArrayList<ArrayList<String>> getData(){
        // Builds two rows of label and value pairs: the work order number with the customer name,
        // then the check kind with the check date.
        ArrayList<ArrayList<String>> list=new ArrayList<>();
        ArrayList<String > listOne =new ArrayList<>();
        listOne.add("作番");
        listOne.add(mfg);
        listOne.add("现场名称");
        // The customer name is read from the arguments here and not stored in a field.
        listOne.add(bundle.getString("customer"));
        list.add(listOne);

        ArrayList<String > listTwo =new ArrayList<>();
        listTwo.add("检查别");
        listTwo.add(kind);
        listTwo.add("检查日期");
        listTwo.add(pre_date);
        list.add(listTwo);


        return list;
    }

    //数据
    private ArrayList<ArrayList<String>> getPartItem(){
        ArrayList<ArrayList<String>> list=new ArrayList<>();
        Cursor cursor=null;
        Cursor cursorAdd = null;

        try {
            // Every openLink here is matched by the closeLink in the finally block.
            SQLiteDatabase db= UpDbHelper.getDBHelper(mContext).openLink();

            // Selects only the rows for this work order, date and kind whose second_judge is "N",
            // sorted by bad_coder.
            String sel="select *  from 'check_table_01'" +
                    "where  mfg = ? and pre_date=? and kind = ?  and  second_judge = ? " +
                    "  order by bad_coder";
            cursor = db.rawQuery(sel, new String[]{mfg,pre_date,kind,"N"});
            // A header row is added only when the query finds rows, so a table with no matches
            // adds nothing to the list.
            if(cursor.getCount()>0){
                int index_bad_coder=cursor.getColumnIndex("bad_coder");
                int index_bad_item=cursor.getColumnIndex("bad_item");
                int index_data=cursor.getColumnIndex("data");
                int index_data_unit=cursor.getColumnIndex("data_unit");
                int index_second_judge=cursor.getColumnIndex("second_judge");
                int index_duty_unit=cursor.getColumnIndex("duty_unit");
                int index_duty_grade=cursor.getColumnIndex("duty_grade");
                int index_remark=cursor.getColumnIndex("remark");
                int index_photo1=cursor.getColumnIndex("photo1");
                int index_photo2=cursor.getColumnIndex("photo2");
                int index_main_item=cursor.getColumnIndex("main_item");
                int index_first_judge=cursor.getColumnIndex("first_judge");
                // The eight header titles match the eight values added for each row, in the same
                // order, so a new column must be added in both places.
                ArrayList<String > listTop =new ArrayList<>();
                listTop.add("项次");
                listTop.add("主项");
                listTop.add("不良代码");
                listTop.add("不良细项");
                listTop.add("实测数据");

                listTop.add("责任单位");
                listTop.add("责任等级");
                listTop.add("备注");
                list.add(listTop);
                // Item numbers start at 1 for each table, so three rows are numbered 1, 2 and 3.
                int count=0;
                while (cursor.moveToNext()){
                    ArrayList<String > listAll =new ArrayList<>();
                    count++;
                    listAll.add(""+count);
                    listAll.add(cursor.getString(index_main_item));
                    listAll.add(cursor.getString(index_bad_coder));
                    listAll.add(cursor.getString(index_bad_item));
                    listAll.add(cursor.getString(index_data));

                    listAll.add(cursor.getString(index_duty_unit));
                    listAll.add(cursor.getString(index_duty_grade));
                    listAll.add(cursor.getString(index_remark));
                    list.add(listAll);
                }
            }

            // The same query on check_table_add appends its own header row and numbering after the
            // rows from check_table_01.
            String selAdd="select *  from 'check_table_add'" +
                    "where  mfg = ? and pre_date=? and kind = ?  and  second_judge = ? " +
                    "  order by bad_coder";
            cursorAdd = db.rawQuery(selAdd, new String[]{mfg,pre_date,kind,"N"});
            if(cursorAdd.getCount()>0){
                int index_bad_coder=cursorAdd.getColumnIndex("bad_coder");
                int index_bad_item=cursorAdd.getColumnIndex("bad_item");
                int index_data=cursorAdd.getColumnIndex("data");
                int index_data_unit=cursorAdd.getColumnIndex("data_unit");
                int index_second_judge=cursorAdd.getColumnIndex("second_judge");
                int index_duty_unit=cursorAdd.getColumnIndex("duty_unit");
                int index_duty_grade=cursorAdd.getColumnIndex("duty_grade");
                int index_remark=cursorAdd.getColumnIndex("remark");
                int index_photo1=cursorAdd.getColumnIndex("photo1");
                int index_photo2=cursorAdd.getColumnIndex("photo2");
                int index_main_item=cursorAdd.getColumnIndex("main_item");
                int index_first_judge=cursorAdd.getColumnIndex("first_judge");
                ArrayList<String > listTop =new ArrayList<>();
                listTop.add("项次");
                listTop.add("主项");
                listTop.add("不良代码");
                listTop.add("不良细项");
                listTop.add("实测数据");

                listTop.add("责任单位");
                listTop.add("责任等级");
                listTop.add("备注");
                list.add(listTop);
                int count=0;
                while (cursorAdd.moveToNext()){
                    ArrayList<String > listAll =new ArrayList<>();
                    count++;
                    listAll.add(""+count);
                    listAll.add(cursorAdd.getString(index_main_item));
                    listAll.add(cursorAdd.getString(index_bad_coder));
                    listAll.add(cursorAdd.getString(index_bad_item));
                    listAll.add(cursorAdd.getString(index_data));

                    listAll.add(cursorAdd.getString(index_duty_unit));
                    listAll.add(cursorAdd.getString(index_duty_grade));
                    listAll.add(cursorAdd.getString(index_remark));
                    list.add(listAll);
                }
            }
        } finally {
            // Both cursors and the link are closed even when a query throws, and the exception
            // still reaches the caller's catch.
            if (cursor != null) {
                cursor.close();
            }
            if(cursorAdd!=null){
                cursorAdd.close();
            }

            UpDbHelper.getDBHelper(mContext).closeLink();
        }

        // The size counts header rows too, so two matches in the first table and one in the second
        // give 5.
        LogModel.i(TAG,"list.size():"+list.size());
        return list;
    }

}
