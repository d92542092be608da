/*
 * Fragment-activity base that, on every resume, calls the application's logout when the cache
 * holds no current user.
 */
package cn.solritec.shopmanager.ui.base;

import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.cache.Cache;

import com.bravonix.aframe.core.ui.base.CoreBaseFragmentActivity;

public class BaseFragmentActivity extends CoreBaseFragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();

		if (Cache.getMe() == null) {
			// 未登录时退出登录
			SApplication.getInstance().logout();
		}
	}

}
