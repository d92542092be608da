/*
 * Asks the shared API endpoint for the newest app version under action NewVersion, with no other
 * parameters.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.ApiApi;

/**
 * 
 * @ClassName: NewVersionApi
 * @Description: 最新版本
 * 
 */
public class NewVersionApi extends ApiApi {

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "NewVersion");
	}
}
