/*
 * Drives the app under Robolectric as a user and a phone would, for UI tests. The constructor
 * resets the two database singletons, rebuilds the storage folders, links Robolectric's cache
 * directory to the path the app uses, sets the device id, and starts and points a local server;
 * shutdown finishes the screens and stops it. Every user action ends in settle, which steps the
 * main looper, opens activities the app started, closes finished ones with their results, and
 * waits until nothing is busy. The screens list is the back stack, newest last.
 */
package com.example.ytqcwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FileModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CompanyServer;

/**
 * The device the app runs on under Robolectric, for the tests and the start: its storage, its id, the company
 * server stand-in the app is pointed at, and a user's hands on the screen (type, tap, back, the camera).
 * Activities the app starts are opened, finished ones closed with their results handed back, as Android does.
 */
public class Device {
    /**
     * Root of the app's external files; the constructor deletes and recreates its folders, and
     * camera() and the tests read files under it.
     */
    public static final String STORAGE = "/storage/emulated/0/Android/data/com.example.ytqcwork/";
    public static final String ANDROID_ID = "5f2c9a1be0d34c71";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in the constructor and stopped only in shutdown().
     */
    public final CompanyServer server;
    /** Intents the app sent outside itself: camera, browser, installer. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Back stack of open activities, oldest first; top() is the last entry, open() is the only
     * place that adds and closeFinished() the only place that removes.
     */
    private final List<Screen> screens = new ArrayList<>();

    /**
     * One open activity with the request code it was started with; -1 marks a plain start, so
     * nothing is handed back when it closes.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    public Device() throws Exception {
        // Closes and clears the static helpers before the storage wipe, so no old helper object
        // outlives this test.
        resetDatabase(DnDbHelper.class);
        resetDatabase(UpDbHelper.class);
        FileModel.delete(STORAGE);
        // Recreates the folders the app writes into, so each test starts with them present and
        // empty.
        for (String folder : new String[]{"files/database", "cache/picture", "cache/download", "cache/export", "cache/record"}) {
            new File(STORAGE, folder).mkdirs();
        }
        // Robolectric keeps an app's external cache at <storage>/<package>-cache; Android at the path the code uses.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // Replaces whatever Robolectric left at its external cache path with a symbolic link to
        // STORAGE/cache, so files written through getExternalCacheDir and files read by absolute
        // path are the same. An old link is removed, and a real folder is deleted recursively.
        File externalCache = app.getExternalCacheDir();
        if (Files.isSymbolicLink(externalCache.toPath())) Files.delete(externalCache.toPath());
        else FileModel.delete(externalCache.getPath());
        Files.createSymbolicLink(externalCache.toPath(), Paths.get(STORAGE, "cache"));
        // Anything reading Settings.Secure.ANDROID_ID in this run gets this fixed value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        server = CompanyServer.start();
        server.pointApp();
    }

    /** Each test gets fresh databases: the helpers are process-wide singletons. */
    private static void resetDatabase(Class<?> helperClass) throws Exception {
        // Reaches the private static field named helper by reflection; a class without that field
        // makes getDeclaredField throw NoSuchFieldException.
        Field field = helperClass.getDeclaredField("helper");
        field.setAccessible(true);
        Object helper = field.get(null);
        // A null field means no helper was made yet in this process, so there is nothing to close.
        if (helper != null) {
            ((android.database.sqlite.SQLiteOpenHelper) helper).close();
            field.set(null, null);
        }
    }

    public void shutdown() {
        // Finishes from the top down; settle(50) then lets closeFinished destroy them and empty
        // the stack before the server stops.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            if (!activity.isDestroyed()) activity.finish();
        }
        settle(50);
        server.stop();
    }

    /** Opens the manifest's launcher activity. */
    public Activity launch() {
        // The manifest's launcher intent names the first screen; -1 because nothing waits for its
        // result.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent, -1);
        settle();
        return top();
    }

    /** A new inspector: opens the app, registers and logs in (attendance, first download) to the plan list. */
    public Activity signIn(String user, String password) {
        // Each step relies on the previous one having settled: type and tap both end in settle,
        // and the login is awaited until PrimaryActivity is on top.
        launch();
        type("et_user", user);
        type("et_password", password);
        tap("bt_register");
        tap("bt_login");
        waitFor("the plan list", () -> top() instanceof com.example.ytqcwork.activity.PrimaryActivity);
        return top();
    }

    /**
     * From the plan list: lists the menu kind (side-menu group, child), ticks the plan, downloads its check items,
     * opens it and keeps its machine type, into its inspection.
     */
    public Activity openPlan(int group, int child, String mfg) {
        // Lists the plan kind, ticks the plan's checkbox, downloads, then taps the row's next
        // arrow; the two dialog answers that follow are tapped by their visible text.
        child("elv_plan", group, child);
        planRow(mfg).findViewById(R.id.cb).performClick();
        tap("bt_download");
        // Looked up again rather than reused, so a list refreshed by the download still yields the
        // current row.
        planRow(mfg).findViewById(R.id.iv_next).performClick();
        settle();
        tap("继续作业");
        tap("是");
        waitFor("the inspection", () -> top() instanceof com.example.ytqcwork.activity.DetailActivity);
        return top();
    }

    /** The plan list's row of a work order. */
    public View planRow(String mfg) {
        // Only laid-out rows are searched, since a ListView holds child views just for the rows it
        // shows; a plan scrolled out of view ends in the AssertionError with a dump of the screen.
        ViewGroup list = view("lv_plan");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv_mfg = list.getChildAt(i).findViewById(R.id.tv_mfg);
            if (tv_mfg != null && mfg.contentEquals(tv_mfg.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no plan " + mfg + "\n" + screen());
    }

    /** Opens an activity as something outside the app would (e.g. a screen nothing in the app starts). */
    public Activity start(Intent intent) {
        open(intent, -1);
        settle();
        return top();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        // The cast is unchecked, so a wrong T shows up as ClassCastException where the caller
        // assigns the result; null when no screen is open.
        return screens.isEmpty() ? null : (T) screens.get(screens.size() - 1).controller.get();
    }

    public <T extends View> T view(String idName) {
        // Resolves the id name in the app's package and searches shown dialogs, then a showing
        // popup, then the top activity, so a dialog over the screen wins over a view with the same
        // id beneath it.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (Dialog dialog : shownDialogs()) {
            View view = dialog.getWindow().getDecorView().findViewById(id);
            if (view != null) return (T) view;
        }
        PopupWindow popup = popup();
        if (popup != null && popup.getContentView().findViewById(id) != null) {
            return (T) popup.getContentView().findViewById(id);
        }
        return (T) top().findViewById(id);
    }

    // ---- a user's hands ----

    public void type(String idName, String text) {
        // setText fires any TextWatcher but leaves focus alone; enter() is the variant that moves
        // focus in and out.
        EditText editText = view(idName);
        editText.setText(text);
        settle();
    }

    public void tap(String idNameOrText) {
        // Goes through find, so the argument can be an id name or the exact visible text of a
        // view.
        View view = find(idNameOrText);
        if (view == null) throw new AssertionError("nothing to tap: " + idNameOrText + "\n" + screen());
        view.performClick();
        settle();
    }

    /** Taps row n of a list (ListView, GridView) as a finger on that row would. */
    public void row(String listId, int position) {
        AdapterView<?> list = view(listId);
        // getChildAt takes an index among laid-out children, so the adapter position is shifted by
        // the first visible one; e.g. position 7 with rows from 5 shown is child 2.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        settle();
    }

    public void group(String listId, int group) {
        ExpandableListView list = view(listId);
        // Toggles the group as tapping its header does: an open group closes, a closed one opens.
        if (list.isGroupExpanded(group)) list.collapseGroup(group);
        else list.expandGroup(group);
        settle();
    }

    public void child(String listId, int group, int child) {
        ExpandableListView list = view(listId);
        // Expands and settles first so the child rows are laid out before their flat position is
        // looked up.
        if (!list.isGroupExpanded(group)) list.expandGroup(group);
        settle();
        // Flat positions count headers and shown children together; e.g. group 0 expanded with 3
        // children gives header 0, children 1-3, header 4, so child 1 of an expanded group 1 is at
        // 6.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        settle();
    }

    public void pick(String spinnerId, int position) {
        Spinner spinner = view(spinnerId);
        spinner.setSelection(position);
        settle();
    }

    public void back() {
        // Only the first shown dialog is cancelled per press; cancel, unlike dismiss, also runs
        // the dialog's cancel listener, as the back key does.
        for (Dialog dialog : shownDialogs()) {
            dialog.cancel();
            settle();
            return;
        }
        PopupWindow popup = popup();
        if (popup != null) {
            popup.dismiss();
        } else {
            // Key down then key up, as a real press delivers, so code watching either event sees
            // it.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The camera answers the newest photo request: a JPEG at the address the app gave, RESULT_OK. */
    public void camera() throws Exception {
        // The last capture intent in outside wins, so the newest request is answered first; it is
        // removed so it is never answered twice.
        Intent request = null;
        for (Intent intent : outside) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) request = intent;
        }
        if (request == null) throw new AssertionError("no camera request\n" + screen());
        outside.remove(request);
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is 1600x1200, longer than 1280, so BitmapModel.compressBitmap would pick
        // sampleSize 2 for it and write back 800x600.
        File file = new File(STORAGE + "cache/" + uri.getPath());
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result goes to the activity now on top, with the request code openStarted recorded
        // for this very intent.
        Screen caller = screens.get(screens.size() - 1);
        shadowOf(caller.controller.get()).callOnActivityResult(requestCodes.remove(request), Activity.RESULT_OK, null);
        settle();
    }

    /**
     * Filled by openStarted and consumed by camera; keyed by the Intent object itself, since
     * Intent keeps Object's equals.
     */
    private final java.util.Map<Intent, Integer> requestCodes = new java.util.HashMap<>();

    private View find(String idNameOrText) {
        // An argument that names an id is tried as an id first; otherwise, or if no such view is
        // on screen, it is matched as exact text in dialogs, then the popup, then the top
        // activity.
        int id = app.getResources().getIdentifier(idNameOrText, "id", app.getPackageName());
        if (id != 0) {
            View view = view(idNameOrText);
            if (view != null) return view;
        }
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : shownDialogs()) roots.add(dialog.getWindow().getDecorView());
        if (popup() != null) roots.add(popup().getContentView());
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View view = findText(root, idNameOrText);
            if (view != null) return view;
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Hidden views and everything under them are skipped, so text on a gone view is never
        // matched.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.isClickable() ? target : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- time ----

    /** Runs the app until the screen has been quiet (no work on the main thread, no progress shown) for a while. */
    public void settle() {
        settle(400);
    }

    public void settle(long quietMillis) {
        // Quiet time restarts at every busy step; it returns once no step has been busy for more
        // than quietMillis of real time, and gives up without an error after 60 s.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60_000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = step();
            long now = System.currentTimeMillis();
            if (busy) quietSince = now;
            else if (now - quietSince > quietMillis) return;
        }
    }

    /** Runs the app until the condition holds (or fails after 30 s). */
    public void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        // The condition is checked before each step, so one that already holds goes straight to
        // settle; a timeout fails with the screen dump.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            step();
        }
        settle();
    }

    /** One slice: the main looper's due work and 20 ms of its clock, then the activities started or finished. */
    private boolean step() {
        // Busy is read before idleFor, so work pending on the main looper counts even if the 20 ms
        // run then drains it.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        // idleFor advances the paused main looper's clock by 20 ms and runs what falls due, so
        // delayed posts and timers move forward in 20 ms slices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Uses | rather than ||, so every check runs each step: started activities are opened and
        // finished ones closed even when an earlier check already said busy.
        busy |= openStarted() | closeFinished() | progressShowing() | workersBusy();
        try {
            // The real sleep gives the app's background threads wall-clock time to run between
            // slices.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return busy;
    }

    /**
     * Depth first, the root itself included.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * A shown dialog holding any ProgressBar counts as busy, so settle keeps waiting while a
     * progress dialog such as DialogProgress is on screen.
     */
    private boolean progressShowing() {
        for (Dialog dialog : shownDialogs()) {
            List<android.widget.ProgressBar> bars = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), android.widget.ProgressBar.class, bars);
            if (!bars.isEmpty()) return true;
        }
        return false;
    }

    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric's list can hold dialogs no longer showing, so only those still showing
            // and not left on a destroyed activity are kept.
            if (dialog.isShowing() && !ofDestroyedScreen(dialog)) shown.add(dialog);
        }
        return shown;
    }

    /** The message of the newest dialog shown, or null. */
    public String dialogMessage() {
        // Newest first; the first dialog with a TextView under the app's message id or the
        // platform's android.R.id.message gives the text, so both the custom layout and a standard
        // AlertDialog are read.
        List<Dialog> dialogs = shownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            for (int id : new int[]{R.id.message, android.R.id.message}) {
                View message = root.findViewById(id);
                if (message instanceof TextView) return ((TextView) message).getText().toString();
            }
        }
        return null;
    }

    private PopupWindow popup() {
        // Only the latest popup window is considered, and only while it is showing.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private boolean openStarted() {
        // One started activity is taken per step; any others stay queued in the shadow for later
        // steps.
        if (top() == null) return false;
        ShadowActivity.IntentForResult started = shadowOf((Activity) top()).getNextStartedActivityForResult();
        if (started == null) return false;
        Intent intent = started.intent;
        // Intents with no component or another package's component are kept in outside with their
        // request code for the test to answer; the app's own screens are opened at once.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            requestCodes.put(intent, started.requestCode);
        } else {
            open(intent, started.requestCode);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Activity caller = top();
        // Follows Android's order: the caller pauses, setup() takes the new activity through
        // create to resume, then the caller stops.
        if (caller != null) controllerOf(caller).pause();
        Class<? extends Activity> type;
        try {
            // The intent must name its class; openStarted sends intents without a component to
            // outside, so they never get here from there.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screen.requestCode = requestCode;
        if (caller != null) controllerOf(caller).stop();
        screens.add(screen);
    }

    private boolean closeFinished() {
        boolean closed = false;
        // Walks from the top down, so removing index i does not shift entries still to be visited.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            // Activities still running are skipped; one finished but not yet destroyed is driven
            // through pause, stop and destroy here.
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            boolean wasTop = i == screens.size() - 1;
            if (!activity.isDestroyed()) screen.controller.pause().stop().destroy();
            screens.remove(i);
            closed = true;
            // Only when the top screen closes does the one below come back: first
            // onActivityResult, if it started the closed one for a result, then restart and
            // resume, the order Android uses.
            if (wasTop && !screens.isEmpty()) {
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
                if (screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(below.get()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.restart().resume();
            }
        }
        return closed;
    }

    /**
     * Matches by identity; an activity not in screens means the test's flow went wrong.
     */
    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (Screen screen : screens) {
            if (screen.controller.get() == activity) return screen.controller;
        }
        throw new AssertionError("not open: " + activity);
    }

    // ---- what the screen shows ----

    public String screen() {
        // Text dump used in assertion messages: the top activity's views, then a showing popup,
        // each shown dialog, and the latest toast.
        StringBuilder sb = new StringBuilder();
        Activity activity = top();
        sb.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getSimpleName()).append('\n');
        if (activity != null) dump(activity.getWindow().getDecorView(), sb, "  ");
        PopupWindow popup = popup();
        if (popup != null) {
            sb.append("-- popup\n");
            dump(popup.getContentView(), sb, "  ");
        }
        for (Dialog dialog : shownDialogs()) {
            sb.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), sb, "  ");
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // shownToast remembers the last toast reported, so a toast appears in one dump only, until
        // a newer one replaces it.
        if (toast != null && toast != shownToast) sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        shownToast = toast;
        return sb.toString();
    }

    private android.widget.Toast shownToast;

    private void dump(View view, StringBuilder sb, String indent) {
        if (!view.isShown()) return;
        // Entry names are looked up only for ids whose top byte is 0x7f, the package id of the
        // app's own resources; other ids print without a name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : null;
        String line = null;
        // CheckBox and EditText are TextViews, so they are tested before the TextView branch or
        // they would print as plain text.
        if (view instanceof CheckBox) {
            line = (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText();
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            line = "<" + editText.getText() + ">" + (editText.length() == 0 && editText.getHint() != null ? " (" + editText.getHint() + ")" : "");
        } else if (view instanceof Spinner) {
            line = "{" + ((Spinner) view).getSelectedItem() + "}";
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons print in parentheses; a TextView with empty text prints no line.
            if (text.length() > 0) line = (view instanceof android.widget.Button ? "(" + text + ")" : text.toString());
        } else if (view instanceof ImageView && id != null) {
            line = "[image]";
        } else if ((view instanceof ListView || view instanceof android.widget.GridView) && id != null) {
            line = "list of " + ((AdapterView<?>) view).getCount();
        }
        if (line != null) sb.append(indent).append(id == null ? "" : id + ": ").append(line.replace("\n", " / ")).append('\n');
        if (view instanceof ViewGroup) {
            // Children indent one more level only under a printed line, so wrappers with nothing
            // to show add no depth.
            String inner = line != null ? indent + "  " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), sb, inner);
            }
        }
    }

    /** A worker thread of the app (HandlerThread) still has a message running or due: the app isn't quiet yet. */
    private static boolean workersBusy() {
        // Any alive HandlerThread whose looper still has work counts as busy, which keeps settle
        // waiting.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof android.os.HandlerThread && thread.isAlive()) {
                Looper looper = ((android.os.HandlerThread) thread).getLooper();
                if (looper != null && !shadowOf(looper).isIdle()) return true;
            }
        }
        return false;
    }

    /** Android removes the windows of a destroyed activity, dialogs left showing on it included. */
    private static boolean ofDestroyedScreen(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until an Activity or a plain context; a dialog not built
        // on an activity is never counted as destroyed.
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /** A finger drags across the middle of the screen: to the right (opens a side menu) or to the left (closes it). */
    public void swipe(boolean toRight) {
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        // The drag spans 10% to 90% of the decor width at mid height; e.g. at 1080 wide, a right
        // swipe goes from x=108 to x=972.
        float from = decor.getWidth() * (toRight ? 0.1f : 0.9f);
        float to = decor.getWidth() * (toRight ? 0.9f : 0.1f);
        float y = decor.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 20 ms apart and the up at 120 ms give the gesture both distance and a time
        // base.
        for (int i = 1; i <= 5; i++) {
            float x = from + (to - from) * i / 5;
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 120, android.view.MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    /**
     * Real time of the last page tap, used to space page taps at least 1.1 s apart.
     */
    private long lastPageTap;

    /**
     * Opens a page of the inspection by its catalog name as the inspector does: the side menu opened, the row
     * scrolled into view and tapped at least a second after the last page (the catalog ignores quicker taps).
     */
    public void page(String name) {
        ExpandableListView list = view("elv_item");
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Children are read as maps and matched on their name entry; the first match in
                // group order wins.
                if (!name.equals(((java.util.Map<?, ?>) adapter.getChild(g, c)).get("name"))) continue;
                // A catalog list that is not shown means the side menu is closed, so it is swiped
                // open first.
                if (!list.isShown()) swipe(true);
                if (!list.isGroupExpanded(g)) list.expandGroup(g);
                // Scrolls the child's flat position into view so child() finds its row among the
                // laid-out children.
                list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                settle();
                while (System.currentTimeMillis() - lastPageTap < 1100) step();
                child("elv_item", g, c);
                lastPageTap = System.currentTimeMillis();
                return;
            }
        }
        throw new AssertionError("no page " + name + "\n" + screen());
    }

    /** Taps a view found otherwise (e.g. with in()). */
    public void tap(View view) {
        view.performClick();
        settle();
    }

    /** A view of row n (counted from the first shown) of a list. */
    public <T extends View> T in(String listId, int row, String idName) {
        AdapterView<?> list = view(listId);
        // getChildAt(row - firstVisible) makes row an adapter position; e.g. row 6 with row 4
        // first shown is child 2, and a row not laid out fails with the screen dump.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        if (child == null) throw new AssertionError("no row " + row + " in " + listId + "\n" + screen());
        return (T) child.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    /** Types into a field as a user does: the field takes the focus, gets the text and loses the focus again. */
    public void enter(View field, String text) {
        // Focus is given and taken away around setText, so focus-change listeners run as they
        // would for a user.
        field.requestFocus();
        ((EditText) field).setText(text);
        field.clearFocus();
        settle();
    }

    /** A finger stroke on a view through the points x0, y0, x1, y1, ... (view coordinates). */
    public void draw(String idName, float... xy) {
        View view = view(idName);
        long down = android.os.SystemClock.uptimeMillis();
        // xy holds x,y pairs: the first is the down event, each later one a move 10 ms per index
        // apart, and the up repeats the last pair; e.g. (0,0, 50,50) gives down at +0, move at +20
        // ms, up at +40 ms.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 10 * i, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 10 * xy.length, android.view.MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        settle();
    }

    /** Rows of the upload database (qcUpData) the query gives, each column by name (values as text). */
    public List<java.util.Map<String, String>> upRows(String sql, String... args) {
        List<java.util.Map<String, String>> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources, and closeLink in finally runs even if the
        // query throws.
        try (android.database.Cursor cursor = UpDbHelper.getDBHelper(app).openLink().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                java.util.Map<String, String> row = new java.util.HashMap<>();
                // Every column is read with getString, so numbers come back as text and SQL NULL
                // as null.
                for (int i = 0; i < cursor.getColumnCount(); i++) row.put(cursor.getColumnName(i), cursor.getString(i));
                rows.add(row);
            }
        } finally {
            UpDbHelper.getDBHelper(app).closeLink();
        }
        return rows;
    }
}
