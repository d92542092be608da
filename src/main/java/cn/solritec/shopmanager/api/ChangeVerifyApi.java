/*
 * Asks the server to confirm the session under action ChangeVerify. It sends the GeTui push client
 * id and, when a location is given, the latitude and longitude.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.PassportApi;

import com.baidu.location.BDLocation;
import com.bravonix.aframe.core.open.GeTui;

/**
 * 
 * @ClassName: ChangeVerifyApi
 * @Description: 验证登录状态，返回当前用户
 * 
 */
public class ChangeVerifyApi extends PassportApi {

	/**
	 * Optional, as in WeChatLoginApi.
	 */
	private BDLocation location;

	public ChangeVerifyApi(BDLocation location) {
		this.location = location;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "ChangeVerify");
		params.addQueryStringParameter("getui_clientid", GeTui.getClientid());
		// Both coordinates are sent together, or neither is when location is null.
		if (location != null) {
			// Appending "" turns the double into its decimal text.
			params.addQueryStringParameter("latitude", location.getLatitude() + "");
			params.addQueryStringParameter("longitude", location.getLongitude() + "");
		}
	}
}
