/*
 * Fragment base that sets itself as its view model's view in initData, after initViews; viewModel
 * must be assigned before then.
 */
package net.fenrevia.libroot.base;

public abstract class ViewModelFragment<T extends BaseViewModel> extends BaseFragment {

    protected T viewModel;

    @Override
    protected void initData() {
        if (null == viewModel) {
            throw new RuntimeException("Failure to instantiate VM!");
        }
        viewModel.setView(this);
    }
}
