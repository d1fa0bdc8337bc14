/*
 * Base fragment that inflates the layout from getContentViewId and then runs initView, initData
 * and initEvent in that order on every onViewCreated. It also holds the root view for setTitle and
 * keeps at most one progress dialog open. Subclasses rely on this order, because view lookups in
 * initView must exist before initData uses them.
 */
package com.example.ytqcwork.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.ytqcwork.R;
import com.example.ytqcwork.widget.DialogProgress;

/**
 * 页面基类：DetailActivity 会重复加入缓存的页面，所以每次创建视图都重新执行 initView、initData、initEvent。
 */
public abstract class LazyFragment extends Fragment {
    protected Context mContext;
    private View rootView;
    private AlertDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored at attach so subclasses and the progress dialog have a Context before any view
        // exists.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before the init hooks run, so setTitle works when called from initView or
        // initData.
        rootView = view;
        initView(view);
        initData();
        initEvent();
    }

    protected abstract int getContentViewId();

    protected void initView(View view) {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    /**
     * 标题栏显示页面名称
     */
    protected void setTitle(String title) {
        // Requires the subclass layout to contain a view with id tv_title; otherwise tv_title is
        // null and the call throws.
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
    }

    protected void showProgressDialog(String msg) {
        // Dismisses any open dialog first, so repeated calls never leave an earlier dialog showing
        // and unreferenced.
        hideProgressDialog();
        progressDialog = new DialogProgress.Builder(mContext).setMessage(msg).create();
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
