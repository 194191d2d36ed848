package net.fenrevia.libroot.callback;

/**
 *
 * 关于加载中的统一接口
 *
 */
public interface LoadingView {

    /**
     * 显示加载中
     * @param msg 提示语
     */
    void showLoading(String msg);

    /**
     * 隐藏加载中
     */
    void hideLoading();

    /**
     * 显示Dialog
     * @param msg 提示语
     */
    void showDialog(String msg);
}
