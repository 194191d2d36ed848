/*
 * Subclasses must set viewModel before initViewModel runs; it throws when the field is null and
 * otherwise attaches this activity.
 */
package net.fenrevia.q5.activity;

public abstract class BaseMvvmActivity<T extends BaseViewModel> extends BaseActivity2 {
    protected T viewModel;

    @Override
    protected void initViewModel() {
        if (null == viewModel) {
            throw new RuntimeException("Failure to instantiate VM!");
        }
        viewModel.attachView(this);
    }
}
