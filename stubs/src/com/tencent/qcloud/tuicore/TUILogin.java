/*
 * Stand-in for Tencent Cloud TUICore (com.tencent.qcloud.tuicore:TUICore), which no registry serves: its IM
 * sign-in service. Written from the calls Q5 makes: it keeps the signed-in IM user (no Tencent IM service here)
 * and answers the callback on the main thread.
 */
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public class TUILogin {

    private static int sdkAppId;
    private static String loginUser;

    /** Signs the IM user in; a missing app id or user is refused through the callback's onError. */
    public static void login(Context context, int appId, String userId, String userSig, TUICallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null || appId <= 0 || userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            if (callback != null) main.post(() -> callback.onError(6017, "invalid parameters"));
            return;
        }
        // Any non-empty userSig passes here; real TUICore rejects a bad one.
        sdkAppId = appId;
        loginUser = userId;
        if (callback != null) main.post(callback::onSuccess);
    }
}
