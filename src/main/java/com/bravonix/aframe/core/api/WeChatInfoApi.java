/*
 * Requests the WeChat user profile using the access token and openid taken from the token cached
 * in CoreCache. A token must already be cached there, because initParams reads it without checking
 * for null.
 */
package com.bravonix.aframe.core.api;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;

public class WeChatInfoApi extends CoreApi<String> {
    @Override
    protected String getUrl() {
        return getContext().getWechatApiUrl() + "/sns/userinfo";
    }

    @Override
    protected void initParams() {
        super.initParams();
        WeChatToken weChatToken = CoreCache.getWeChatToken();
        params.addQueryStringParameter("access_token", weChatToken.getAccessToken());
        params.addQueryStringParameter("openid", weChatToken.getOpenid());
    }
}
