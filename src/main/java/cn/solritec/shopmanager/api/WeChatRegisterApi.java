/*
 * Builds the query for the passport WeChat register request. The phone and the code given to the
 * constructor, sent as phone and yzm, travel with the same WeChat token fields and push client id
 * that the login request sends. The token is read from CoreCache when the parameters are built,
 * and no location is sent.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.PassportApi;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.open.GeTui;

/**
 * 
 * @ClassName: WeChatRegisterApi
 * @Description: 微信注册
 * 
 */
public class WeChatRegisterApi extends PassportApi {
	private String phone;
	private String code;

	public WeChatRegisterApi(String phone, String code) {
		this.phone = phone;
		this.code = code;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "WeixinRegister");
		// The WeChat token must already be cached, since its getters are called on it without a
		// null check.
		WeChatToken token = CoreCache.getWeChatToken();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("yzm", code);
		params.addQueryStringParameter("id", token.getOpenid());
		params.addQueryStringParameter("unionid", token.getUnionid());
		params.addQueryStringParameter("weixin_token", token.getAccessToken());
		params.addQueryStringParameter("getui_clientid", GeTui.getClientid());
		params.addQueryStringParameter("expires_in", token.getExpiresIn());
		params.addQueryStringParameter("refresh_token", token.getRefreshToken());

	}
}
