/*
 * Builds the request that binds the signed-in account to WeChat. Action BandWeixin carries the
 * open id, union id, access token, expiry and refresh token of the WeChat token held in CoreCache.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.PassportApi;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;

/**
 * 
 * @ClassName: BandWechatApi
 * @Description: 当前用户绑定微信
 * 
 */
public class BandWechatApi extends PassportApi {

	@Override
	protected void initParams() {
		// super sets the shared parameters first; the action name in "a" then picks the server
		// method.
		super.initParams();
		params.addQueryStringParameter("a", "BandWeixin");
		// The token of the WeChat sign-in that just succeeded.
		WeChatToken token = CoreCache.getWeChatToken();
		// Precondition: a WeChat token must already be cached; with none, token is null and this
		// line throws a NullPointerException.
		params.addQueryStringParameter("id", token.getOpenid());
		params.addQueryStringParameter("unionid", token.getUnionid());
		params.addQueryStringParameter("weixin_token", token.getAccessToken());
		params.addQueryStringParameter("expires_in", token.getExpiresIn());
		params.addQueryStringParameter("refresh_token", token.getRefreshToken());
	}
}
