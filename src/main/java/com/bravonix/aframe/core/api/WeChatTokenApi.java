/*
 * Exchanges the authorization code given at construction for a WeChat OAuth access token. It sends
 * the application's app id and secret with grant_type authorization_code; CoreApi masks the secret
 * in its log.
 */
package com.bravonix.aframe.core.api;

public class WeChatTokenApi extends CoreApi<String> {

    private String code;

    public WeChatTokenApi(String code) {
        this.code = code;
    }

    @Override
    protected String getUrl() {
        return getContext().getWechatApiUrl() + "/sns/oauth2/access_token";
    }

    @Override
    protected void initParams() {
        super.initParams();
        params.addQueryStringParameter("appid", getContext().getWechatAppId());
        params.addQueryStringParameter("secret", getContext().getWechatAppSecret());
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("grant_type", "authorization_code");
    }
}
