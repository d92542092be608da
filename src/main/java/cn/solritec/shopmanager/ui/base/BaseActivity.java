/*
 * Base activity that, on every resume, calls the application's logout when the cache holds no
 * current user, and offers helpers reading dimension resources.
 */
package cn.solritec.shopmanager.ui.base;

import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.cache.Cache;

import com.bravonix.aframe.core.ui.base.CoreBaseActivity;

/**
 * 建立此类是为了方便做统一处理的功能；
 */
public class BaseActivity extends CoreBaseActivity {

	@Override
	protected void onResume() {
		super.onResume();

		if (Cache.getMe() == null) {
			// 未登录时退出登录
			SApplication.getInstance().logout();
		}
	}
	
	protected float getDimension(int dimenId){
		return getResources().getDimension(dimenId);
	}
	
	protected int getIntDimension(int dimenId){
		// The cast truncates toward zero, so 12.7 px becomes 12.
		return (int)getResources().getDimension(dimenId);
	}

}
