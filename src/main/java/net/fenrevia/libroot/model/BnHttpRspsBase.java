/*
 * Generic response envelope that fastjson fills from the JSON keys code, msg, traceId and data,
 * with data typed as T. The Java field names differ from those keys, so the @JSONField names alone
 * set the wire format.
 */
package net.fenrevia.libroot.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 基础返回实体类
 */

@Keep
public class BnHttpRspsBase<T> {

    /**
     * The code arrives and stays a String, so callers compare it as text.
     */
    @JSONField(name = "code")
    private String intCode;

    @JSONField(name = "msg")
    private String strMsg;

    /**
     * Filled from the traceId key.
     */
    @JSONField(name = "traceId")
    private String strSolution;

    @JSONField(name = "data")
    private T objBody;

    public String getIntCode() {
        return intCode;
    }

    public T getObjBody() {
        return objBody;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public String getStrSolution() {
        return strSolution;
    }

    public void setIntCode(String intCode) {
        this.intCode = intCode;
    }

    public void setObjBody(T objBody) {
        this.objBody = objBody;
    }

    public void setStrMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStrSolution(String strSolution) {
        this.strSolution = strSolution;
    }

    @Override
    public String toString() {
        return "BnHttpRspsBase{" +
                "intCode=" + intCode +
                ", strMsg='" + strMsg + '\'' +
                ", strSolution='" + strSolution + '\'' +
                ", objBody=" + objBody +
                '}';
    }
}
