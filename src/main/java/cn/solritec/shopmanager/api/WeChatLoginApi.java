/*
 * Builds the query for the passport WeChat login request. On top of the base parameters, it sets
 * the action to WeixinLogin and copies the openid, unionid, access token, expiry and refresh token
 * from the WeChat token held in CoreCache. It also adds the push client id, and adds coordinates
 * only when a location was passed in.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.PassportApi;

import com.baidu.location.BDLocation;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.open.GeTui;

/**
 * 
 * @ClassName: WeChatLoginApi
 * @Description: 微信登录
 * 
 */
public class WeChatLoginApi extends PassportApi {

	private BDLocation location;

	public WeChatLoginApi(BDLocation location) {
		this.location = location;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "WeixinLogin");
		// CoreCache must already hold the WeChat token when the parameters are built, since its
		// getters are called on it directly.
		WeChatToken token = CoreCache.getWeChatToken();
		params.addQueryStringParameter("id", token.getOpenid());
		params.addQueryStringParameter("unionid", token.getUnionid());
		params.addQueryStringParameter("weixin_token", token.getAccessToken());
		params.addQueryStringParameter("getui_clientid", GeTui.getClientid());
		params.addQueryStringParameter("expires_in", token.getExpiresIn());
		params.addQueryStringParameter("refresh_token", token.getRefreshToken());//刷新token

		// A null location is allowed; the request then goes out without latitude and longitude.
		if (location != null) {
			params.addQueryStringParameter("latitude", location.getLatitude() + "");
			params.addQueryStringParameter("longitude", location.getLongitude() + "");
		}
	}
}
