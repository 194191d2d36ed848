/*
 * init() forwards to initConfig and bindViewModel() forwards to the other three hooks, so a
 * subclass overrides only the hooks it needs. Each default is empty, and initTitle is left empty
 * so the title view is not changed.
 */
package net.fenrevia.q5.activity;

import android.widget.TextView;

/**
 * 应用页面的基类：在 libroot 的 BaseActivity 之上按顺序调用
 * initConfig()（设置布局之前）、initViewModel()、initViews()、initData()；请求结束时收起加载框。
 */
public abstract class BaseActivity2 extends net.fenrevia.libroot.base.BaseActivity implements RequestCallback {

    @Override
    protected void init() {
        initConfig();
    }

    @Override
    protected void initTitle(TextView tvTitle) {
    }

    @Override
    protected void bindViewModel() {
        initViewModel();
        initViews();
        initData();
    }

    @Override
    public void onFinish() {
        hideLoading();
    }

    protected void initConfig() {
    }

    protected void initViewModel() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }
}
