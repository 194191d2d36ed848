/*
 * Request base whose fields are filled once, at construction: a millisecond timestamp as a string,
 * an eight-character random nonce, and the token and company id read from ApiClient at that
 * moment. An object built before login keeps whatever ApiClient returned then, unless a setter
 * replaces it later. The version field is excluded from fastjson serialization, so it never
 * reaches the JSON body.
 */
package net.fenrevia.libroot.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.UUID;

import net.fenrevia.libroot.http.ApiClient;

@Keep
public class BnHttpRqstBase {

    private String timestamp = "" + System.currentTimeMillis();

    private String nonce = getRandomStr();

    private String token = ApiClient.getToken();

    private int companyId = ApiClient.getCompanyId();

    @JSONField(serialize = false)
    private String version = "1.0";

    /**
     * Removes the dashes to get the 32 hex characters of a random UUID, then keeps indices 10 to
     * 17, which are always present, so the nonce is always eight hex characters.
     */
    private String getRandomStr() {
        String uuid = UUID.randomUUID().toString().replace("-", "");

        return uuid.substring(10, 18);
    }


    public String getNonce() {
        return nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "BnHttpRqstBase{" +
                "timestamp='" + timestamp + '\'' +
                ", nonce='" + nonce + '\'' +
                ", token='" + token + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
