package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.ApiApi;
import cn.solritec.shopmanager.api.handler.ApiHandlerUtils;
import cn.solritec.shopmanager.model.Shop;

/**
 * 
 * @ClassName: ShopApi
 * @Description: 获取店铺信息（同步）
 * 
 */
public class ShopApi extends ApiApi {
	private String shopId;

	public ShopApi(String shopId) {
		this.shopId = shopId;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "Shop");
		params.addQueryStringParameter("shop_id", shopId);
	}

	/**
	 * Blocks until the answer is in, so it must not run on the main thread. Null on any failure.
	 */
	public Shop getShop() {
		return ApiHandlerUtils.getT(doPostSync().readString(), Shop.class);
	}
}
