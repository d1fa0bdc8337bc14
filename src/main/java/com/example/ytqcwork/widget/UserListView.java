package com.example.ytqcwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that lays out all of its rows at full height instead of scrolling, so it can sit
 * inside another list or a scroll view. Declared in row layouts and found with findViewById.
 */
public class UserListView extends ListView {

    public UserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures with the largest AT_MOST height a MeasureSpec can carry, so the list takes the
     * summed height of every row and the outer container does the scrolling.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
