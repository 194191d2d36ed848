/*
 * User record that fastjson fills from JSON keys matching the field names, apart from
 * createDatetime, which lands in strCreateTime. It carries login type, system code and level,
 * contact details, the password value and the owning companyId. BnLoginBean holds one of these
 * next to the token.
 */
package net.fenrevia.libroot.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BnInfoUser {

    /**
     * Primitive int fields such as id, expire and companyId read 0 when their key is absent, so 0
     * cannot be told apart from a missing value.
     */
    @JSONField(name = "id")
    private int id;

    @JSONField(name = "expire")
    private int expire;

    @JSONField(name = "loginType")
    private String loginType;

    @JSONField(name = "systemCode")
    private String systemCode;

    @JSONField(name = "systemLevel")
    private String systemLevel;

    @JSONField(name = "userName")
    private String userName;

    @JSONField(name = "userNo")
    private String userNo;

    /**
     * Holds whatever the userPassWord key carried; toString leaves it out.
     */
    @JSONField(name = "userPassWord")
    private String userPassWord;

    @JSONField(name = "userPhone")
    private String userPhone;

    @JSONField(name = "companyId")
    private int companyId;

    /**
     * Starts as the empty string, so getStrCreateTime returns "" rather than null when the
     * response has no createDatetime key.
     */
    @JSONField(name = "createDatetime")
    private String strCreateTime = "";



    public int getCompanyId() {
        return companyId;
    }

    public int getExpire() {
        return expire;
    }

    public int getId() {
        return id;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getStrCreateTime() {
        return strCreateTime;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getSystemLevel() {
        return systemLevel;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getUserPassWord() {
        return userPassWord;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setStrCreateTime(String strCreateTime) {
        this.strCreateTime = strCreateTime;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public void setSystemLevel(String systemLevel) {
        this.systemLevel = systemLevel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setUserPassWord(String userPassWord) {
        this.userPassWord = userPassWord;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    @Override
    public String toString() {
        // Lists every field except userPassWord.
        return "BnInfoUser{" +
                "id=" + id +
                ", expire=" + expire +
                ", loginType='" + loginType + '\'' +
                ", systemCode='" + systemCode + '\'' +
                ", systemLevel='" + systemLevel + '\'' +
                ", userName='" + userName + '\'' +
                ", userNo='" + userNo + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", companyId=" + companyId +
                ", strCreateTime='" + strCreateTime + '\'' +
                '}';
    }


}
