package cn.solritec.shopmanager.ui.base;

import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.User;

import com.bravonix.aframe.core.ui.base.CoreBaseFragmentActivity;

public class BaseFragmentActivity extends CoreBaseFragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();

		// Same rule as BaseActivity: a missing cached user on resume triggers logout.
		User u = Cache.getMe();
		if (u == null) {
			// 未登录时退出登录
			SApplication.getInstance().logout();
		}
	}

}
