/*
 * Phone-number login request. Action Login carries the phone number, password and GeTui client id
 * as query parameters. The coordinates are added only when a location is given, as in
 * ChangeVerifyApi.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.PassportApi;

import com.baidu.location.BDLocation;
import com.bravonix.aframe.core.open.GeTui;

/**
 * 
 * @ClassName: LoginApi
 * @Description: 手机号登录
 * 
 */
public class LoginApi extends PassportApi {
	private String phone;
	private String password;
	private BDLocation location;

	public LoginApi(String phone, String password, BDLocation location) {
		this.phone = phone;
		this.password = password;
		this.location = location;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "Login");
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("getui_clientid", GeTui.getClientid());
		// Without a location neither latitude nor longitude is sent.
		if (location != null) {
			params.addQueryStringParameter("latitude", location.getLatitude() + "");
			params.addQueryStringParameter("longitude", location.getLongitude() + "");
		}
	}
}
