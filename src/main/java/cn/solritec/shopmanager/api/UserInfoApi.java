package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.PassportApi;
import cn.solritec.shopmanager.api.handler.ApiHandlerUtils;
import cn.solritec.shopmanager.model.User;

/**
 * 
 * @ClassName: UserInfoApi
 * @Description: 获取用户信息（同步）
 * 
 */
public class UserInfoApi extends PassportApi {
	private String uid;

	public UserInfoApi(String uid) {
		this.uid = uid;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "UserInfo");
		params.addQueryStringParameter("uid", uid);
	}

	/**
	 * Blocks until the answer is in, so it must not run on the main thread. Null on any failure.
	 */
	public User getUser() {
		return ApiHandlerUtils.getT(doPostSync().readString(), User.class);
	}
}
