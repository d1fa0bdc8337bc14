/*
 * An activity that shows one elevator inspection record. On start it saves the record and its
 * check plan on a background HandlerThread while a progress dialog is shown. It then attaches a
 * left sliding menu holding an expandable catalog and a grid of plan fields. Picking a catalog
 * entry swaps the page shown in fl_fragment, and each opening of the menu refreshes the
 * total-score line. Two handlers talk by message codes: childHandler does data work on the worker
 * thread (1, 21), and handler updates the UI on the main thread (11, 31, 61, 62, 90). The bundle
 * field is shared by both threads.
 */
package com.example.ytqcwork.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.ElCatalogAdapter;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.data.CatalogData;
import com.example.ytqcwork.data.CheckPlanData;
import com.example.ytqcwork.data.ElevatorData;
import com.example.ytqcwork.data.ScoreData;
import com.example.ytqcwork.entity.GroupCatalogEntity;
import com.example.ytqcwork.fragment.BadExportFragment;
import com.example.ytqcwork.fragment.BadShowFragment;
import com.example.ytqcwork.fragment.BalanceFragment;
import com.example.ytqcwork.fragment.CollectFragment;
import com.example.ytqcwork.fragment.InstrumentFragment;
import com.example.ytqcwork.fragment.LastCheck13Fragment;
import com.example.ytqcwork.fragment.PCBFragment;
import com.example.ytqcwork.fragment.PartChange14Fragment;
import com.example.ytqcwork.fragment.ProjectFragment1;
import com.example.ytqcwork.fragment.QuestionFragment;
import com.example.ytqcwork.fragment.ReasonFragment;
import com.example.ytqcwork.fragment.RelateData11Fragment;
import com.example.ytqcwork.fragment.RemedyProject12Fragment;
import com.example.ytqcwork.fragment.ShaftStructFragment;
import com.example.ytqcwork.fragment.Sheet15Fragment;
import com.example.ytqcwork.fragment.SignFragment;
import com.example.ytqcwork.fragment.SpecialFragment;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;
import com.example.ytqcwork.widget.DialogInfo;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailActivity extends LocaleActivity {
    private static final String TAG = "YT**DetailActivity";

    /**
     * Launch extras read from the "bundle" intent extra. It is read on the worker thread and
     * replaced by a copy on the main thread at each catalog selection, so worker code sees
     * whichever copy the field holds when it runs.
     */
    private Bundle bundle;
    /**
     * Plan type from the extras; message 21 compares it with YTConstants.PLAN_GS to choose between
     * clearing the score and computing it.
     */
    private String qc_plan;
    /**
     * Posts work to handlerThread's looper. It is created in initThread and is null before that.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;

    private SlidingMenu menu;
    private ExpandableListView elv_item;

    private String projectName;
    private FragmentManager manager;
    /**
     * Reassigned before each use, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    /**
     * The page currently placed in fl_fragment. disposeChild's instanceof checks read it to skip
     * re-placing a page that is already shown.
     */
    private Fragment fragment;

    private TextView tv_result;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        bundle = getIntent().getBundleExtra("bundle");
        // Java assertions are off unless enabled, so when the extra is missing the next line
        // throws NullPointerException rather than an AssertionError.
        assert bundle != null;
        qc_plan = bundle.getString(YTConstants.QC_PLAN);
        LogModel.i(TAG, "qc_plan:" + qc_plan);

        // Must run before the next line, because childHandler is created there.
        initThread();

        // Message 1 starts the background save. Its results come back to the main thread as
        // messages 61, 11 and 62.
        childHandler.sendMessage(childHandler.obtainMessage(1));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            initSlidingMenu();

            // Opens the catalog at start. fl_fragment stays empty until a catalog child is
            // clicked, because initFragment commits no transaction.
            menu.showMenu();
            // Only constructs the reusable page instances. If the menu setup above throws, this is
            // skipped and the error goes to the toast path instead.
            initFragment();
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toobar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Consumes the save action, so the base class never sees it. It currently only writes a
        // log line. Every other item falls through to the superclass.
        if (item.getItemId() == R.id.save) {
            LogModel.i(TAG, "11");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initThread() {
        // A single background looper runs both messages in arrival order, so a score request (21)
        // queued during the save (1) waits until the save finishes.
        handlerThread = new HandlerThread("part");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Drops messages that arrive after finish() has begun, so nothing is saved or
                // scored for a closing screen.
                if (isFinishing()) return false;
                switch (msg.what) {
                    case 1:
                        LogModel.i(TAG, "0001");
                        try {
                            // Sent before the save starts so the progress dialog appears while
                            // ElevatorData.save and CheckPlanData.upFirst run.
                            handler.sendMessage(handler.obtainMessage(61));
                            LogModel.i(TAG, "save01");
                            ElevatorData.save(DetailActivity.this, bundle);
                            LogModel.i(TAG, "save02");
                            CheckPlanData.upFirst(DetailActivity.this, bundle);
                        } catch (Exception e) {
                            LogModel.printLog(TAG, e);
                            handler.sendMessage(handler.obtainMessage(11, e.toString()));
                        } finally {
                            handler.sendMessage(handler.obtainMessage(62));
                        }
                        break;
                    case 21:
                        LogModel.i(TAG, "21");
                        if (YTConstants.PLAN_GS.equals(qc_plan)) {
                            // tv_result is a view, so it is cleared through the main-thread
                            // handler and not from this worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_result.setText("");
                                }
                            });
                        } else {
                            disposeScore();
                        }
                        break;
                }
                // Returning false also passes the message to the Handler's own handleMessage,
                // which does nothing for a plain Handler.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit() stops the looper and discards queued messages, so no pending save or score runs
        // after destroy.
        if (handlerThread != null)
            handlerThread.quit();
    }

    private void initSlidingMenu() throws Exception {
        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setShadowWidthRes(R.dimen.shadow_width);  //设置菜单出拉时侧边界的宽度
        menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);  //设置菜单关闭时偏移距离
        // A fixed width in pixels that overrides any width implied by the behind offset set above.
        menu.setBehindWidth(1200);
        menu.setFadeDegree(0.35f);  //设置渐显渐出效果
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // A scale of 0 keeps the menu still while the content slides over it.
        menu.setBehindScrollScale(0f);

        SlidingMenu.CanvasTransformer mTransformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Maps the open fraction to a zoom from 75% to 100%. For example, 0 gives 0.75,
                // 0.5 gives 0.875 and 1 gives 1.0. The scale is centred on the canvas.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);  //缩放视图
            }
        };
        menu.setBehindCanvasTransformer(mTransformer);  //设置自定义动画

        // SLIDING_CONTENT attaches the menu so that the activity's content view is what slides.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.menu_detail, null);
        menu.setMenu(view);

        // Every opening of the menu queues message 21, so the score line is recomputed each time
        // the catalog is shown.
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogModel.i(TAG, "001");
                childHandler.sendMessage(childHandler.obtainMessage(21));
            }
        });

        // Both views are looked up in the menu layout set just above, so these calls must follow
        // setMenu.
        initMenuELV();
        initMenuGv();
    }

    /**
     * Runs on the worker thread. If the score query fails, its error is shown as a toast
     * instead of a score.
     */
    private void disposeScore() {
        LogModel.i(TAG, "disposeScore");
        int score;
        try {
            // Runs on the worker thread, because disposeScore is only called from message 21.
            score = ScoreData.selectScore(this, bundle);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
            return;
        }
        // The int is boxed into msg.obj, and case 31 of the main handler appends it to the score
        // label.
        handler.sendMessage(handler.obtainMessage(31, score));
    }

    private void initMenuELV() throws Exception {
        elv_item = (ExpandableListView) findViewById(R.id.elv_item);
        // Loading the catalog may throw. The exception propagates through initSlidingMenu to
        // initEvent, which shows it as a toast.
        final ArrayList<GroupCatalogEntity> groups = CatalogData.getGroups(this, bundle);
        final ElCatalogAdapter adapter = new ElCatalogAdapter(this, groups);
        elv_item.setAdapter(adapter);
        elv_item.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open. For example, expanding group 2 of 4 collapses
                // groups 0, 1 and 3.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        elv_item.collapseGroup(i);
                    }
                }
                // Scrolls the list so the header of the group just expanded is at the top.
                elv_item.setSelectedGroup(groupPosition);
            }
        });
        elv_item.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                LogModel.i(TAG, "groupPosition:" + groupPosition);
                // Returning false lets the list do its default expand and collapse for the group.
                return false;
            }
        });
        elv_item.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                long nowTime = System.currentTimeMillis();
                // Rejects a click that comes within TIME_INTERVAL of the last accepted one.
                // mLastClickTime is not updated on a rejected click, so repeated fast taps do not
                // extend the wait.
                if (nowTime - mLastClickTime < YTConstants.TIME_INTERVAL) {
                    ToastModel.showLong(mContext, getString(R.string.retry_later)).show();
                    return false;
                }
                mLastClickTime = nowTime;
                LogModel.i(TAG, groupPosition + ":" + childPosition);
                // The page key is the text shown in the clicked row, and disposeChild matches it
                // against string resources.
                TextView tv_name = v.findViewById(R.id.tv_name);
                LogModel.i(TAG, "name:" + tv_name.getText().toString());
                projectName = tv_name.getText().toString();

                // Called on the main thread, which the fragment transactions require.
                disposeChild();
                return false;
            }
        });
    }

    private BalanceFragment balanceFragment;
    private RelateData11Fragment relateData11Fragment;
    private RemedyProject12Fragment remedyProject12Fragment;
    private LastCheck13Fragment lastCheck13Fragment;
    private PartChange14Fragment partChange14Fragment;
    private Sheet15Fragment sheet15Fragment;
    private PCBFragment pcbFragment;
    private ShaftStructFragment shaftStructFragment;
    private ReasonFragment reasonFragment;
    private SignFragment signFragment;
    private QuestionFragment questionFragment;
    private BadShowFragment badShowFragment;
    private BadExportFragment badExportFragment;
    private CollectFragment collectFragment;
    private SpecialFragment specialFragment;
    private InstrumentFragment instrumentFragment;

    private void initFragment() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();

        balanceFragment = new BalanceFragment();
        relateData11Fragment = new RelateData11Fragment();
        remedyProject12Fragment = new RemedyProject12Fragment();
        lastCheck13Fragment = new LastCheck13Fragment();
        partChange14Fragment = new PartChange14Fragment();
        sheet15Fragment = new Sheet15Fragment();
        pcbFragment = new PCBFragment();
        shaftStructFragment = new ShaftStructFragment();
        reasonFragment = new ReasonFragment();
        signFragment = new SignFragment();
        questionFragment = new QuestionFragment();
        badExportFragment = new BadExportFragment();
        badShowFragment = new BadShowFragment();
        collectFragment = new CollectFragment();
        specialFragment = new SpecialFragment();
        instrumentFragment = new InstrumentFragment();
    }

    /**
     * Opens the page whose menu title equals projectName. Each selection hands its page a copy of
     * the activity-wide bundle with ("title", "part") written, so a page keeps the values it
     * received when a later one is opened.
     */
    private void disposeChild() {
        try {
            if (!TextUtils.isEmpty(projectName)) {
                bundle = new Bundle(bundle);
                // Keys written by earlier selections stay in the copy. A page opened after a
                // "part" page therefore still receives that earlier "part" value.
                bundle.putString("title", projectName);
                // The click came from the open menu, so toggle closes it and uncovers the page.
                menu.toggle();
                if (projectName.equals(getString(R.string.relate_data))) {
                    // If this page is already shown, nothing happens, so selecting it again does
                    // not replace it or reset its arguments.
                    if (!(fragment instanceof RelateData11Fragment)) {
                        transaction = manager.beginTransaction();
                        fragment = relateData11Fragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.remedy_project))) {
                    if (!(fragment instanceof RemedyProject12Fragment)) {
                        transaction = manager.beginTransaction();
                        fragment = remedyProject12Fragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.last_check))) {
                    if (!(fragment instanceof LastCheck13Fragment)) {
                        transaction = manager.beginTransaction();
                        fragment = lastCheck13Fragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.parts_replace))) {
                    if (!(fragment instanceof PartChange14Fragment)) {
                        transaction = manager.beginTransaction();
                        fragment = partChange14Fragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.sheet_check))) {
                    if (!(fragment instanceof Sheet15Fragment)) {
                        transaction = manager.beginTransaction();
                        fragment = sheet15Fragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.special_function))) {
                    if (!(fragment instanceof SpecialFragment)) {
                        // SpecialFragment is the only reused page that is given a "part" value.
                        bundle.putString("part", "特殊功能");
                        bundle.putString("title", projectName);
                        transaction = manager.beginTransaction();
                        fragment = specialFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.site_condition))) {
                    // These pages all use ProjectFragment1 and differ only by "part". An
                    // instanceof check could not tell them apart, so a new instance is placed on
                    // every selection, even of the page already shown.
                    bundle.putString("part", "现场状况");
                    bundle.putString("title", projectName);
                    LogModel.i(TAG, "bundle:" + bundle.toString());
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.machine_room))) {
                    bundle.putString("part", "机房");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.machine_room_up))) {
                    bundle.putString("part", "上机房");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.machine_room_dn))) {
                    bundle.putString("part", "下机房");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.exit))) {
                    bundle.putString("part", "出入口");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.shaft))) {
                    bundle.putString("part", "井道");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.pit))) {
                    bundle.putString("part", "底坑");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.car))) {
                    bundle.putString("part", "轿厢");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.field))) {
                    bundle.putString("part", "乘场");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.function_test))) {
                    bundle.putString("part", "功性能");
                    bundle.putString("title", projectName);
                    transaction = manager.beginTransaction();
                    fragment = new ProjectFragment1();
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.fl_fragment, fragment);
                    transaction.commit();
                } else if (projectName.equals(getString(R.string.balance_current))) {
                    if (!(fragment instanceof BalanceFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = balanceFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.pcb_no))) {
                    if (!(fragment instanceof PCBFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = pcbFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.shaft_struct))) {
                    if (!(fragment instanceof ShaftStructFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = shaftStructFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.unqualified_reason))) {
                    if (!(fragment instanceof ReasonFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = reasonFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.sign))) {
                    if (!(fragment instanceof SignFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = signFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.question_maintain))) {
                    if (!(fragment instanceof QuestionFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = questionFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.bad_item_show))) {
                    if (!(fragment instanceof BadShowFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = badShowFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.bad_item_export))) {
                    if (!(fragment instanceof BadExportFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = badExportFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.collect_no_save))) {
                    if (!(fragment instanceof CollectFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = collectFragment;

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.instrument))) {
                    if (!(fragment instanceof InstrumentFragment)) {
                        transaction = manager.beginTransaction();
                        fragment = instrumentFragment;
                        bundle.putString("title", projectName);
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fl_fragment, fragment);
                        transaction.commit();
                    }
                } else if (projectName.equals(getString(R.string.choose_type))) {
                    // Opens a separate screen instead of a page, passing the current bundle copy.
                    // Its result is handled by launcherType.
                    Intent intent = new Intent(this, ChooseTypeWindow.class);
                    intent.putExtra("bundle", bundle);
                    launcherType.launch(intent);
                }
            }
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
        }
    }

    private long mLastClickTime = 0;  // 上次点击的时间

    private void initMenuGv() {
        // tv_result lives in the menu layout, and the score messages 21 and 31 write to it later.
        tv_result = (TextView) findViewById(R.id.tv_result);
        GridView gv = (GridView) findViewById(R.id.gv);
        // Each map supplies "name" and "content" values, which the adapter below binds to tv_name
        // and tv_content in each cell.
        List<Map<String, String>> mapList = CheckPlanData.getGvData(bundle);
        String machine_type = bundle.getString("machine_type");
        // Shows the record's machine_type through the toast path (message 90) when the menu is
        // built.
        handler.sendMessage(handler.obtainMessage(90, machine_type));
        SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.layout_item_content,
                new String[]{"name", "content"}, new int[]{R.id.tv_name, R.id.tv_content});
        gv.setAdapter(adapter);
    }

    /**
     * Bound to the main looper, so every view change requested from the worker thread goes through
     * here.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Ignores messages that arrive after finish() has begun, so no dialog or toast is
            // shown on a closing screen.
            if (isFinishing()) return;
            try {
                switch (msg.what) {
                    case 11:
                        // A failed save is fatal to this screen, because confirming the dialog
                        // finishes the activity and the negative action does nothing.
                        DialogInfo.showDialog(DetailActivity.this, LogModel.getMsg(msg), "确认", null, new DialogInfo.CustomClickListener() {
                            @Override
                            public void clickPositive() {
                                finish();
                            }

                            @Override
                            public void clickNegative() {

                            }
                        });
                        break;
                    case 31:
                        // msg.obj is the boxed score from disposeScore, for example 85, which is
                        // appended to the label.
                        tv_result.setText("总得分：" + msg.obj);
                        break;
                    case 61:
                        // Paired with case 62. Message 1 sends 61 before the save and always sends
                        // 62 after it.
                        showProgressDialog("资料导入中...");
                        break;
                    case 62:
                        hideProgressDialog();
                        break;
                    case 90:
                        // The shared error and notice path, used by both threads and by this
                        // handler's own catch below.
                        ToastModel.showLong(DetailActivity.this, LogModel.getMsg(msg)).show();
                        break;
                }
            } catch (Exception e) {
                LogModel.printLog(TAG, e);
                // Reports a failure in any case above through message 90. If the toast itself
                // throws, this repeats once for each failure.
                handler.sendMessage(handler.obtainMessage(90, e.toString()));
            }
        }
    };

    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started. The callback only logs the result code, so nothing from ChooseTypeWindow is read
     * back.
     */
    private final ActivityResultLauncher<Intent> launcherType = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    LogModel.i(TAG, "launcher brake1," + result.getResultCode());
                    LogModel.i(TAG, "10000");
                }
            });

    @Override
    protected void onPause() {
        super.onPause();
        LogModel.i(TAG, "onPause");
    }
}
