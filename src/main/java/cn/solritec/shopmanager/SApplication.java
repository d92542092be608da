package cn.solritec.shopmanager;

import android.content.Intent;

import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.ui.LoginActivity;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.manager.ActivityManager;

/**
 * The application. Its server and WeChat's are settings (system properties) so that runs and tests
 * can point them at stand-ins on this machine.
 */
public class SApplication extends CoreApplication {
	public static final String PROPERTY_BASE_URL = "shopmanager.base.url";
	public static final String PROPERTY_WECHAT_APP_ID = "shopmanager.wechat.app.id";
	public static final String PROPERTY_WECHAT_APP_SECRET = "shopmanager.wechat.app.secret";

	public static SApplication getInstance() {
		return (SApplication) getApplication();
	}

	public String getBaseUrl() {
		return System.getProperty(PROPERTY_BASE_URL, "http://www.shop.example");
	}

	/**
	 * Keeps the signed-in user and the order types the server gave with it. A null user (the
	 * server refused) signs out only when clearOnNull is set; otherwise the cached user stays.
	 */
	public void login(User user, boolean clearOnNull) {
		if (user != null) {
			Cache.cacheMe(user);
			Cache.cacheOrderTypes(user.getOrderTypes());
		} else if (clearOnNull) {
			Cache.cacheMe(null);
		}
	}

	/**
	 * Forgets the user and the session, closes every screen and shows the login screen.
	 */
	public void logout() {
		Cache.cacheMe(null);
		Cache.cacheCookies(null);
		ActivityManager.getInstance().finishAll();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean isTrace() {
		return true;
	}

	@Override
	public int getDbVersion() {
		return 1;
	}

	@Override
	public String getWechatAppId() {
		return System.getProperty(PROPERTY_WECHAT_APP_ID, "wxshopmanager");
	}

	@Override
	public String getWechatAppSecret() {
		return System.getProperty(PROPERTY_WECHAT_APP_SECRET, "");
	}

	@Override
	public int defaultAvatar() {
		return R.drawable.default_avatar;
	}

	@Override
	public int designWidth() {
		return 720;
	}
}
