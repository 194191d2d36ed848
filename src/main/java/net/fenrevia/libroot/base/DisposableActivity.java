package net.fenrevia.libroot.base;

import d.a.p.a_2;

public abstract class DisposableActivity extends BaseActivity {

    private a_2 compositeDisposable = new a_2();

    @Override
    protected void onDestroy() {
        if(null != compositeDisposable){
            compositeDisposable.d();
            compositeDisposable = null;
        }
        super.onDestroy();
    }
}
