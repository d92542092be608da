/*
 * Splash screen that starts the background service, initializes push and clears outdated cached
 * version info. About one second later it starts the Baidu SDK and a location request on the UI
 * thread. The first location fix picks the next screen: with a cached user it calls
 * ChangeVerifyApi to log in again and opens main on success, otherwise it opens login.
 */
package cn.solritec.shopmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ChangeVerifyApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.model.VersionInfo;
import cn.solritec.shopmanager.temp.MLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.bravonix.aframe.core.open.GeTui;
import com.bravonix.aframe.core.service.DefaultService;
import com.bravonix.aframe.core.ui.base.CoreBaseActivity;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends CoreBaseActivity implements Runnable {

	@ViewInject(R.id.logoIv)
	private ImageView logoIv;

	@ViewInject(R.id.bgIv)
	private ImageView bgIv;

	private MLocation locGetter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_act);
		init();
		new Thread(new Runnable() {// 来个1秒延时 ，才进入Main
			@Override
			public void run() {
				// The wait runs off the UI thread, and run() is then posted back because SDK and
				// location setup happen there.
				try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
				runOnUiThread(WelcomeActivity.this);
			}
		}).start();
	}

	private void init() {
		initView();
		initService();
		GeTui.init();
		initVersion();
	}

	private void initVersion() {
		VersionInfo v = Cache.getVersion();
		// Cached update info is dropped once the installed version has reached it; a cached 5 with
		// 5 installed is cleared, a cached 6 is kept.
		if (v != null && v.getVersionCode() <= MobileUtils.getVersionCode()) {
			Cache.cacheVersion(null);// 如果当前版本已经是使用过的了，就不管了。
		}
	}

	private void initView() {
		// Multiplying before dividing keeps precision: a 1920 px tall screen gives a 450 px top
		// margin.
		int top = MobileUtils.getScreenHight() * 300 / 1280;
		ViewUtils.setTopMargin(logoIv, top);
	}

	protected void initService() {
		// DefaultService is started only when its static flag reports it is not running.
		if (!DefaultService.serviceState) {
			Intent intent = new Intent(this, DefaultService.class);
			startService(intent);
		}
	}

	@Override
	public void run() {
		SDKInitializer.initialize(getApplicationContext()); // 初始化百度SDK
		locGetter = new MLocation();
		locGetter.start(new MyLocationListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locGetter != null) {
			locGetter.stopLoction();
			locGetter = null;
		}
	}

	/**
	 * 自动登陆
	 */
	private void changeVerify(BDLocation location) {
		new ChangeVerifyApi(location).doPost(new ModelCallBack<User>() {
			@Override
			public void callBack(User user) {
				// login runs even for a null user, before the branch picks the main or login
				// screen.
				SApplication.getInstance().login(user, true);
				if (user != null) {
					SIntent.main(getThisActivity());
				} else {
					toLogin();
				}
			}
		});
	}

	private void toLogin() {
		SIntent.login(getThisActivity());
		finish();
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the first fix is used; locGetter is set to null so onDestroy does not stop it a
			// second time.
			locGetter.stopLoction();
			locGetter = null;
			User me = Cache.getMe();
			if (me != null) {
				changeVerify(location);
			} else {
				toLogin();
			}
		}
	}
	
	
}
