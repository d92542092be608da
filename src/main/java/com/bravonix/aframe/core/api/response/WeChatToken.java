/*
 * Bean for WeChat's token answer, filled by fastjson: the JSONField names map the snake_case keys
 * onto camel-case fields, and the other fields match their keys as they stand.
 * WeChatTokenApiHandler caches it only when errcode is 0 but hands it to its callback either way.
 */
package com.bravonix.aframe.core.api.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * WeChat's answer to sns/oauth2/access_token.
 */
public class WeChatToken {
    @JSONField(name = "access_token")
    private String accessToken;
    /**
     * Held as text, not a number, so a caller needing the lifetime in seconds has to parse it.
     */
    @JSONField(name = "expires_in")
    private String expiresIn;
    @JSONField(name = "refresh_token")
    private String refreshToken;
    private String openid;
    private String scope;
    private String unionid;
    /**
     * Zero on success and also when the key is absent, since the int keeps its default; errmsg
     * then stays null.
     */
    private int errcode;
    private String errmsg;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
