/*
 * Points requests at passport.php under the application's base URL and adds m=passport after the
 * BaseApi parameters.
 */
package cn.solritec.shopmanager.api.base;

/**
 * 
 * @ClassName: PassportApi
 * @Description: passport.php 接口基类
 * 
 */
public class PassportApi extends BaseApi {

	@Override
	protected String getUrl() {
		return getContext().getBaseUrl() + PHP_PASSPORT;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("m", "passport");
	}

}
