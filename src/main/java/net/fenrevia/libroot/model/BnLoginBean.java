/*
 * Login result pairing a token with a BnInfoUser; both start non-null (empty token, blank user),
 * so reads before any parse get defaults, though the setters accept null.
 */
package net.fenrevia.libroot.model;

import androidx.annotation.Keep;

@Keep
public class BnLoginBean {

    private String token = "";

    //{...用户信息表Model...}
    private BnInfoUser userInfo = new BnInfoUser();

    public String getToken() {
        return token;
    }

    public BnInfoUser getUserInfo() {
        return userInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(BnInfoUser userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "BnLoginBean{" +
                "token='" + token + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }
}
