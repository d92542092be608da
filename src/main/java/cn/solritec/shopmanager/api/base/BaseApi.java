/*
 * Base for the app's API requests: it uses the application instance as context, gives each request
 * a new cookie handler, and adds the o and os query parameters after the CoreApi defaults, leaving
 * the script path to subclasses.
 */
package cn.solritec.shopmanager.api.base;

import cn.solritec.shopmanager.SApplication;

import com.bravonix.aframe.core.api.CoreApi;
import com.bravonix.aframe.core.api.cookie.CookieHandler;

/**
 * 
 * @ClassName: BaseApi
 * @Description: api基类
 * 
 */

public class BaseApi extends CoreApi<String> {

	protected final String PHP_API = "/api.php";

	protected final String PHP_PASSPORT = "/passport.php";

	@Override
	protected SApplication getContext() {
		return SApplication.getInstance();
	}

	@Override
	public CookieHandler getCookieHandler() {
		return new CookieHandler();
	}

	@Override
	protected void initParams() {
		super.initParams();
		setObject();
		params.addQueryStringParameter("os", "dz");
	}

	/**
	 * Subclasses can override this to send a different o value; initParams calls it before os is
	 * added.
	 */
	protected void setObject() {
		params.addQueryStringParameter("o", "dzapi");
	}
	
}
