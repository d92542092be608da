/*
 * Home screen fragment that shows the cached default shop and turns each tile tap into a web page
 * for that shop. onCreateView registers the fragment as a shop-change listener, sizes the title
 * and calls initShops. initShops stores the shop in a field that every click handler reads, and
 * onDestroy unregisters the listener. Most tiles go through manageShop, which formats a page
 * address with the shop id. A share panel, toggled by its button and hidden on touch, resume or
 * visibility change, offers WeChat sharing or copying the shop link.
 */
package cn.solritec.shopmanager.ui.fragment;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;

import com.bravonix.aframe.core.open.WeChat;
import com.bravonix.aframe.core.uitls.ManagerUitls;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HomeFragment extends MainFragment implements ShopChangeListener {

	@ViewInject(R.id.sv)
	private ScrollView sv;

	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	
	@ViewInject(R.id.shareLl)
	private LinearLayout shareLl;
	
	@ViewInject(R.id.titleRl)
	private RelativeLayout titleRl;

	@ViewInject(R.id.petManagerUnableBt)
	private Button petManagerUnableBt;

	@ViewInject(R.id.memberManagerUnableBt)
	private Button memberManagerUnableBt;

	@ViewInject(R.id.brandManagerUnableBt)
	private Button brandManagerUnableBt;

	@ViewInject(R.id.openWechatUnableBt)
	private Button openWechatUnableBt;
	
	@ViewInject(R.id.updateBt)
	private Button updateBt;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflate(R.layout.home_fragment, inflater, container);

		ShopChangeListenerManager.getInstance().addListener(this);

		// The title gets the screen width minus two image widths; e.g. a 1080 px screen and a 150
		// px image size leave 1080 - 300 = 780 px.
		float imgSize = getResources().getDimension(R.dimen.d176);
		int maxWidth = (int) (MobileUtils.getScreenWidth() - imgSize * 2);

		ViewUtils.setWidth(titleTv, maxWidth);

		initShops();
		
		// Returning false leaves the touch unconsumed, so scrolling and other touch handling still
		// happen; the only extra effect is closing the share panel.
		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewHidden(shareLl);
				return false;
			}
		};
		
		sv.setOnTouchListener(l);
		titleRl.setOnTouchListener(l);

		return v;
	}

	/**
	 * Set only by initShops; while it is null, tile taps toast an error and share and copy do
	 * nothing.
	 */
	private Shop shop;

	@Override
	public void onResume() {
		super.onResume();
		viewHidden(shareLl);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ShopChangeListenerManager.getInstance().removeListener(this);
	}

	@Override
	public void initShops() {
		shop = Cache.getDefaultShop();

		// With no cached shop, the title text and button visibility keep whatever state they had
		// before.
		if (shop != null) {
			setText(titleTv, shop.getShopName());
			int weidian = shop.getWeidian();
			// A weidian value of 0 shows the four UnableBt buttons and updateBt; any other value
			// hides all five.
			if (weidian == 0) {
				viewShow(petManagerUnableBt);
				viewShow(memberManagerUnableBt);
				viewShow(brandManagerUnableBt);
				viewShow(openWechatUnableBt);
				viewShow(updateBt);
			} else {
				viewHidden(petManagerUnableBt);
				viewHidden(memberManagerUnableBt);
				viewHidden(brandManagerUnableBt);
				viewHidden(openWechatUnableBt);
				viewHidden(updateBt);
			}
		}
	}

	@OnClick(R.id.shopReviewFl)
	private void clickShopReview(View v) {
		manageShop("http://www.shopsite.example/s%s", "店铺预览");
	}

	@OnClick(R.id.editFl)
	public void clickEdit(View v) {
		manageShop("http://www.shopsite.example/user/editshop/%s", "修改店铺");
	}

	@OnClick(R.id.bookFl)
	public void clickBook(View v) {
		manageShop("http://www.shopsite.example/user/addfoster/%s", "预约管理");
	}

	@OnClick(R.id.productManagerFl)
	public void clickProductManager(View v) {
		manageShop("http://www.shopsite.example/shop/goodslist?sid=%s", "商品管理");
	}
	
	@OnClick(R.id.romateFl)
	public void clickRomate(View v){
		manageShop("http://www.shopsite.example/user/cuxiaolist/%s", "促销管理");
	}

	@OnClick(R.id.yingxiaoFl)
	public void clickYingxiao(View v) {
		manageShop("http://www.shopsite.example/user/plugin/%s", "营销插件");
	}

	@OnClick(R.id.openWechatFl)
	public void clickOpenWechat(View v) {
		manageShop("http://wxapi.shopsite.example/?id=%s", "开通微信");
	}

	@OnClick(R.id.memberManagerFl)
	public void clickMemberManager(View v) {
		manageShop("http://www.shopsite.example/user/shopuserlist/%s", "会员管理");
	}

	@OnClick(R.id.petManagerFl)
	public void clickPetManager(View v) {
		manageShop("http://www.shopsite.example/user/shoppetlist/%s", "宠物管理");
	}

	@OnClick(R.id.brandManagerFl)
	public void clickBrand(View v) {
		manageShop("http://www.shopsite.example/user/shopmingpaimanage/%s", "名片管理");
	}


	@OnClick(R.id.updateFl)
	public void clickUpdate(View v) {
		manageShop("http://www.shopsite.example/shenqingweidian/%s", "微店升级");
	}
	
	/**
	 * Opens a fixed page without the shop id, so unlike manageShop tiles it works with no cached
	 * shop.
	 */
	@OnClick(R.id.jiaochengFl)
	public void clickJiaocheng(View v){
		SIntent.web(getActivity(), "http://news.shopsite.example/help/", "微店教程");
	}

	/**
	 * url must contain one %s, which is replaced by the shop id; e.g. a pattern ending in "s%s"
	 * with shop id 42 ends in "s42".
	 */
	public void manageShop(String url, String title) {
		if (shop != null) {
			SIntent.web(getActivity(), String.format(url, shop.getShopId()), title);
		} else {
			toast("获取店铺信息失败！");
		}
	}
	
	@OnClick(R.id.shareIb)
	private void clickShareIb(View v) {
		viewToggle(shareLl);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		viewHidden(shareLl);
	}
	
	@OnClick(R.id.shareWechatFl)
	private void clickWechat(View v) {
		viewHidden(shareLl);
		shareWechat(false);
	}
	
	@OnClick(R.id.shareWechatFriendCircleFl)
	private void clickWechatMoment(View v) {
		viewHidden(shareLl);
		shareWechat(true);
	}
	
	/**
	 * moment is passed straight to shareWeb; the clicks pass true for the friend-circle tile and
	 * false for the plain WeChat tile. The link is the preview address plus the shop id, and the
	 * default shop logo drawable is passed alongside the avatar.
	 */
	private void shareWechat(boolean moment) {
		if (shop != null) {
			logI("shopId:" + shop.getShopId());
			logI("shopName:" + shop.getShopName());
			logI("shopavatar:" + shop.getShopAvatar());
			WeChat weChat = new WeChat();
			weChat.shareWeb("http://www.shopsite.example/s" + shop.getShopId(), shop.getShopName() + "，家有宠物的小主们进来看看吧！", shop.getShopDesc(), shop.getShopAvatar(), R.drawable.icon_default_shop_logo, moment);
		}
	}

	@OnClick(R.id.copyFl)
	private void clickCopy(View v) {
		// The toast is shown before the text is copied, and the panel closes even when no shop is
		// cached.
		ClipboardManager cm = ManagerUitls.getClipboardManager();
		if (shop != null) {
			toast("已经复制到剪切板");
			cm.setText("http://www.shopsite.example/s" + shop.getShopId());
		}
		viewHidden(shareLl);
	}
	
	/**
	 * Passes index on to MainFragment; the no-argument form below is what the system uses when
	 * recreating the fragment.
	 */
	public HomeFragment(int index) {
		super(index);
	}

	public HomeFragment() {
	}
}
