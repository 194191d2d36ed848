/*
 * Stand-in for Tencent Cloud TUICore (com.tencent.qcloud.tuicore:TUICore), which no registry serves: the result
 * callback of TUILogin.login.
 */
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {

    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
