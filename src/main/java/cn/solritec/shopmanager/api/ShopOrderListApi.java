package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.ApiApi;

import com.bravonix.aframe.core.uitls.TextUtils;

/**
 * 
 * @ClassName: ShopOrderListApi
 * @Description: 店铺订单列表，按 id 倒序分页
 * 
 */
public class ShopOrderListApi extends ApiApi {
	private String shopId;
	private String lastId;
	private String status;
	private String type;
	private String keywords;

	/**
	 * Every filter but shopId is optional: an empty one is not sent. lastId is the id of the last
	 * order shown; empty for the first page.
	 */
	public ShopOrderListApi(String shopId, String lastId, String status, String type, String keywords) {
		this.shopId = shopId;
		this.lastId = lastId;
		this.status = status;
		this.type = type;
		this.keywords = keywords;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "ShopOrderList");
		params.addQueryStringParameter("shop_id", shopId);
		addIfNotBlank("last_id", lastId);
		addIfNotBlank("status", status);
		addIfNotBlank("type", type);
		addIfNotBlank("keywords", keywords);
	}

	private void addIfNotBlank(String name, String value) {
		if (TextUtils.isNotBlank(value)) {
			params.addQueryStringParameter(name, value);
		}
	}
}
