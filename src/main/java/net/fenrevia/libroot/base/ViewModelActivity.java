/*
 * Activity base whose last onCreate step hands itself to viewModel as its view; viewModel must be
 * set by then, for example in init.
 */
package net.fenrevia.libroot.base;

public abstract class ViewModelActivity<T extends BaseViewModel> extends BaseActivity {

    protected T viewModel;

    @Override
    protected void bindViewModel() {
        if (null == viewModel) {
            throw new  RuntimeException("Failure to instantiate VM!");
        }
        viewModel.setView(this);
    }
}
