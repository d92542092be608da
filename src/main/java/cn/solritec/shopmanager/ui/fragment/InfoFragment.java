/*
 * Shows the signed-in user's profile tab from cached data: avatar, name and ID, a shop-switch
 * button, six status labels for bindings and verifications, and an update prompt. onCreateView
 * fills the three parallel arrays tvs, strs and verifys and then calls verifysSetting, which turns
 * each boolean into a label text and colour pair. The click handlers read the same cached User
 * state to decide whether to open a web page. Binding WeChat and checking for a new version go
 * through network callbacks that update Cache and then repaint the labels or move to the update
 * screen.
 */
package cn.solritec.shopmanager.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.BandWechatApi;
import cn.solritec.shopmanager.api.NewVersionApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.model.VersionInfo;
import cn.solritec.shopmanager.ui.MainActivity;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.open.WeChat;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class InfoFragment extends MainFragment {

	public InfoFragment(int mainIndex) {
		super(mainIndex);
	}

	/**
	 * No-argument form for when the system recreates the fragment; mainIndex then comes back from
	 * the saved arguments in the superclass.
	 */
	public InfoFragment() {
	}

	@ViewInject(R.id.avatarIv)
	private RoundedImageView avatarIv;
	@ViewInject(R.id.nameTv)
	private TextView nameTv;
	@ViewInject(R.id.idTv)
	private TextView idTv;
	@ViewInject(R.id.changeShopBt)
	private Button changeShopBt;

	@ViewInject(R.id.bandWechatTv)
	private TextView bandWechatTv;
	@ViewInject(R.id.openWechatNoticeTv)
	private TextView openWechatNoticeTv;
	@ViewInject(R.id.bandPhoneTv)
	private TextView bandPhoneTv;
	@ViewInject(R.id.bandEmailTv)
	private TextView bandEmailTv;
	@ViewInject(R.id.nameVerifyTv)
	private TextView nameVerifyTv;
	@ViewInject(R.id.yyzzVerifyTv)
	private TextView yyzzVerifyTv;
	@ViewInject(R.id.newTv)
	private TextView newTv;
	@ViewInject(R.id.newVersionTv)
	private TextView newVersionTv;
	/**
	 * Indexed in step with tvs and strs, so entry i drives label tvs[i], whose base text is
	 * strs[i]; it holds the snapshot taken by the last verifysSetting call, not live cache values.
	 */
	private boolean[] verifys;// 绑定/开启 0:微信 1:微信提醒 2:手机 3:邮箱 4:身份证 5:营业执照
	private String[] strs;
	private TextView[] tvs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflate(R.layout.info_fragment, inflater, container);

		// Built only after inflate because tvs copies the field references as they are at this
		// moment, and a field still null here would stay null in the array; the order must match
		// the index list on verifys.
		tvs = new TextView[] { bandWechatTv, openWechatNoticeTv, bandPhoneTv, bandEmailTv, nameVerifyTv, yyzzVerifyTv };
		strs = new String[] { "绑定微信", "开启微信提醒", "绑定手机", "绑定邮箱", "实名认证", "认证营业执照" };
		verifys = new boolean[6];

		User me = Cache.getMe();
		BackgroudUtils.setImageView(avatarIv, me.getAvatar(), R.drawable.default_avatar);
		setText(nameTv, me.getName());
		setText(idTv, "ID:" + me.getUid());

		List<Shop> shops = Cache.getShops();
		// The switch button appears only when sizeGt(shops, 1) holds, and clickChangeShop repeats
		// the same check before acting.
		if (CollectionUtils.sizeGt(shops, 1)) {
			viewShow(changeShopBt);
		} else {
			viewHidden(changeShopBt);
		}

		verifysSetting();
		
		VersionInfo version = Cache.getVersion();
		// An update is offered only when a cached VersionInfo exists and its code is strictly
		// greater than the installed one: cached 12 against installed 11 shows the red marker,
		// while 11 against 11, or no cached value, shows the current version name.
		if(version != null && version.getVersionCode()>MobileUtils.getVersionCode()){
			viewShow(newTv);
			BackgroudUtils.setColorRoundView(newTv, "#ff0000", R.dimen.d8);
			setText(newVersionTv, "有新的版本更新，点击更新");
		}else{
			viewHidden(newTv);
			setText(newVersionTv, "检查更新(当前版本:v"+MobileUtils.getVersionName()+")");
		}

		return contentView;
	}

	/**
	 * Re-reads the cached User on each call, so it can run again after the cache changes, as the
	 * WeChat bind callback does, to repaint all six labels. Each label gets its base text with a
	 * done or not-done prefix and a matching colour pair; an empty mobile, for example, makes
	 * verifys[2] false and gives the phone label the grey not-bound look.
	 */
	private void verifysSetting() {
		User me = Cache.getMe();
		verifys[0] = me.isWeixinBind();
		verifys[1] = me.isWeChatSubscribe();
		// Phone and email have no flag of their own, so their status comes from whether the stored
		// string is non-blank.
		verifys[2] = TextUtils.isNotBlank(me.getMobile());
		verifys[3] = TextUtils.isNotBlank(me.getEmail());
		verifys[4] = me.isShenfenzheng();
		verifys[5] = me.isYingyezhizhao();
		TextView tv;
		String str;
		for (int i = 0; i < 6; i++) {
			tv = tvs[i];
			str = strs[i];
			if (verifys[i]) {
				setText(tv, "已" + str);
				tv.setTextColor(Color.parseColor("#333333"));
				tv.setBackgroundColor(Color.parseColor("#ffc637"));
			} else {
				setText(tv, "未" + str);
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setBackgroundColor(Color.parseColor("#eeeeee"));
			}
		}
	}

	@OnClick(R.id.openWechatNoticeTv)
	private void clickWechatNotice(View v) {
		// Tests the verifys snapshot rather than the cached User, so the decision follows what the
		// label last showed; once notices are on, tapping does nothing.
		if (!verifys[1]) {
			SIntent.web(getActivity(), "http://www.shop.example/weixintixing/", "开启微信提醒");
		}
	}

	@OnClick(R.id.idTv)
	private void clickUserInfo(View v) {
		SIntent.web(getActivity(), "http://www.shop.example/user/info/", "个人信息");
	}

	@OnClick(R.id.logoutTv)
	private void clickLogout(View v) {
		SApplication.getInstance().logout();
	}

	@OnClick(R.id.changeShopBt)
	private void clickChangeShop(View v) {
		if (CollectionUtils.sizeGt(Cache.getShops(), 1)) {
			SIntent.selectDefaultShop(getActivity(), false);
		}
	}

	@OnClick(R.id.addShopTv)
	private void clickAddShop(View v) {
		SIntent.web(getActivity(), "http://www.shop.example/user/addshop/", "添加店铺");
	}

	@OnClick(R.id.withdrawCashTv)
	private void clickWithdrawCash(View v) {
		SIntent.web(getActivity(), "http://www.shop.example/account/tixian/", "申请提现");
	}

	@OnClick(R.id.yyzzVerifyTv)
	private void clickYyzz(View v) {
		// Each verification or binding page opens only while that item is still missing; once it
		// is done, tapping the label has no effect.
		if (!Cache.getMe().isYingyezhizhao()) {
			SIntent.web(getActivity(), "http://www.shop.example/user/gongshangrenzheng/", "工商认证");
		}
	}

	@OnClick(R.id.nameVerifyTv)
	private void clickShenfenzheng(View v) {
		if (!Cache.getMe().isShenfenzheng()) {
			SIntent.web(getActivity(), "http://www.shop.example/user/renzheng/", "实名认证");
		}
	}

	@OnClick(R.id.bandEmailTv)
	private void clickBandEmail(View v) {
		if (TextUtils.isEmpty(Cache.getMe().getEmail())) {
			SIntent.web(getActivity(), "http://www.shop.example/user/info/", "绑定邮箱");
		}
	}

	@OnClick(R.id.bandPhoneTv)
	private void clickBandPhone(View v) {
		if (TextUtils.isEmpty(Cache.getMe().getMobile())) {
			SIntent.web(getActivity(), "http://www.shop.example/user/info/", "绑定手机号");
		}
	}

	@OnClick(R.id.bandWechatTv)
	private void clickWechat(View v) {
		// Binding is a two-step chain: the WeChat login must succeed first, and only then is the
		// bind request posted; a user who is already bound gets nothing.
		if (!Cache.getMe().isWeixinBind()) {
			WeChat weChat = new WeChat();
			weChat.regToWx();
			weChat.login(new WeChat.WeChatLogin() {

				@Override
				public void weChatLoginOk() {
					new BandWechatApi().doPost(new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String json = responseInfo.result;
								// Success means errcode 0 in the JSON reply; any other code, a
								// parse error or a network failure all end in the same failure
								// toast.
								int errcode = JSON.parseObject(json).getIntValue("errcode");
								if (errcode == 0) {
									// The cached User is updated and written back before
									// verifysSetting runs, because verifysSetting reads from
									// Cache, not from this local object.
									User me = Cache.getMe();
									me.setWeixinBind(true);
									Cache.cacheMe(me);

									verifysSetting();
								} else {
									toast("绑定失败，请稍候再试");
								}
							} catch (Exception e) {
								toast("绑定失败，请稍候再试");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							toast("绑定失败，请稍候再试");
						}
					});
				}
			});
		}
	}

	@OnClick(R.id.feedBackIv)
	private void clickFeedBack(View v) {
		SIntent.feedback(getActivity());
	}
	
	@OnClick(R.id.newVersionTv)
	private void clickNewVersion(View v) {
		VersionInfo version = Cache.getVersion();
		// With a newer version already cached, the update screen opens at once; otherwise a fresh
		// check is posted and its result is compared the same way.
		if(version != null && version.getVersionCode() > MobileUtils.getVersionCode()){
			SIntent.newVersion(getActivity());
		}else{
			new NewVersionApi().doPost(new ModelCallBack<VersionInfo>() {

				@Override
				public void callBack(VersionInfo version) {
					int versionCode = MobileUtils.getVersionCode();
					// A null result, or a version equal to or older than the installed one,
					// reports that the app is already current.
					if(version != null && version.getVersionCode() > versionCode){
						// The newer version is cached before the activity and the update screen
						// are called, so later Cache.getVersion reads, such as the one in
						// onCreateView, see it.
						Cache.cacheVersion(version);
						((MainActivity)getActivity()).newVersion();
						SIntent.newVersion(getActivity());
					}else{
						toast("已经是最新版本了");
					}
				}
			});
		}
	}
}
