// Stand-in for the SlidingMenu library: a side menu laid over the activity's content; showing and
// hiding it is a plain visibility change (no sliding animation). A horizontal drag opens it (left to
// right) or closes it (right to left), as TOUCHMODE_FULLSCREEN does.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** 菜单在左侧 */
    public static final int LEFT = 0;
    /** 只把 Activity 的内容区（android.R.id.content 的子视图）放入侧滑容器 */
    public static final int SLIDING_CONTENT = 1;
    /** 全屏都可以滑出菜单 */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout contentFrame;
    private final MenuFrame menuFrame;
    private int mode = LEFT;
    private int shadowWidth;
    private int behindWidth;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private float behindScrollScale;
    private CanvasTransformer transformer;
    private OnOpenedListener openedListener;
    /** 手指按下的位置；一次拖动只开/关一次 */
    private float downX, downY;
    private boolean swiped;

    public SlidingMenu(Context context) {
        super(context);
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame = new MenuFrame(context);
        menuFrame.setVisibility(View.GONE);
        behindWidth = getScreenWidth();
        addView(menuFrame, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyMenuLayout();
    }

    /**
     * Only stored: no shadow is drawn, whereas SlidingMenu draws a shadow of this width beside the
     * content.
     */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** 菜单打开后内容区露出的宽度：菜单宽度 = 屏幕宽度 - offset */
    public void setBehindOffsetRes(int resId) {
        int offset = getResources().getDimensionPixelSize(resId);
        setBehindWidth(getScreenWidth() - offset);
    }

    /** 菜单宽度（像素），不超过屏幕宽度 */
    public void setBehindWidth(int width) {
        behindWidth = Math.max(0, Math.min(width, getScreenWidth()));
        applyMenuLayout();
    }

    /**
     * Only stored: nothing fades as the menu opens, unlike SlidingMenu.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * Only stored: swipe treats every mode alike, whereas SlidingMenu limits where a drag may
     * start by this mode.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        transformer = t;
        menuFrame.invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    private void applyMenuLayout() {
        LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
        lp.width = behindWidth;
        lp.gravity = (mode == LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        menuFrame.setLayoutParams(lp);
    }

    /**
     * 把 Activity 内容区的子视图移入本容器，再把本容器放进内容区，
     * 这样菜单视图也在 Activity 的视图树里，activity.findViewById 能找到菜单里的控件。
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and the content view's children are always wrapped. SlidingMenu
        // with SLIDING_WINDOW wraps the whole window instead.
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            if (params != null) {
                contentFrame.addView(child, params);
            } else {
                contentFrame.addView(child);
            }
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        if (isMenuShowing()) {
            return;
        }
        menuFrame.setVisibility(View.VISIBLE);
        // Called at once here, since there is no opening animation to wait for as in SlidingMenu.
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            menuFrame.setVisibility(View.GONE);
        } else {
            showMenu();
        }
    }

    /**
     * 横向拖动超过 touch slop：菜单隐藏时向右拖打开，显示时向左拖关闭；拦截后这次手势不再交给子视图。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev);
    }

    /** 子视图不接的手势（如空白处）也在这里判断拖动 */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swipe(ev);
        return true;
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiped && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    if (dx > 0 && !isMenuShowing()) {
                        showMenu();
                        swiped = true;
                    } else if (dx < 0 && isMenuShowing()) {
                        toggle();
                        swiped = true;
                    }
                }
                break;
        }
        return swiped;
    }

    private boolean isMenuShowing() {
        return menuFrame.getVisibility() == View.VISIBLE;
    }

    /** 菜单的外框：绘制子视图前交给 CanvasTransformer 变换画布（显示时 percentOpen 为 1） */
    private class MenuFrame extends FrameLayout {
        MenuFrame(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (transformer != null) {
                canvas.save();
                transformer.transformCanvas(canvas, isMenuShowing() ? 1f : 0f);
                super.dispatchDraw(canvas);
                canvas.restore();
            } else {
                super.dispatchDraw(canvas);
            }
        }
    }
}
