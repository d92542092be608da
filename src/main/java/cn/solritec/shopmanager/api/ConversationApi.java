package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.ApiApi;

import com.bravonix.aframe.core.uitls.TextUtils;

/**
 * 
 * @ClassName: ConversationApi
 * @Description: 店铺的会话列表，按时间倒序分页
 * 
 */
public class ConversationApi extends ApiApi {
	private String shopId;
	private String lastTime;

	/**
	 * lastTime is the add time of the last conversation shown; empty for the first page.
	 */
	public ConversationApi(String shopId, String lastTime) {
		this.shopId = shopId;
		this.lastTime = lastTime;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "Conversation");
		params.addQueryStringParameter("shop_id", shopId);
		if (TextUtils.isNotBlank(lastTime)) {
			params.addQueryStringParameter("last_time", lastTime);
		}
	}
}
