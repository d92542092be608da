package cn.solritec.shopmanager.api.base;

/**
 * 
 * @ClassName: ApiApi
 * @Description: api.php 接口基类
 * 
 */
public class ApiApi extends BaseApi {

	@Override
	protected String getUrl() {
		// Base URL plus "/api.php". A null base becomes "null/api.php".
		return getContext().getBaseUrl() + PHP_API;
	}

}
