package net.fenrevia.libroot.base;

import d.a.p.a_2;
import d.a.p.b_2;

public abstract class DisposableFragment extends BaseFragment {

    private a_2 compositeDisposable = new a_2();

    /**
     * 添加订阅
     */
    protected void addDisposable(b_2 disposable) {
        if (null != compositeDisposable && null != disposable) {
            compositeDisposable.c(disposable);
        }
    }

    @Override
    public void onDestroy() {
        if (null != compositeDisposable) {
            compositeDisposable.d();
            compositeDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }
}
