/*
 * Shows the current default shop's name and a grid of management shortcuts, each opening a shop
 * page in WebActivity with the shop id filled in. ds and shop are taken from Cache once in
 * onCreate. initShops runs on every onResume and whenever registered ShopChangeListeners are
 * notified, and refreshes the name row from ds. A left drawer lists cached shops; picking one
 * saves it as the default shop, notifies listeners and closes the drawer. The activity registers
 * itself as a listener in onCreate and unregisters in onDestroy.
 */
package cn.solritec.shopmanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.DefaultShop;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 微店管理
 */
public class WeiShopManagerActivity extends BaseActivity implements ShopChangeListener {
	@ViewInject(R.id.dl)
	private DrawerLayout drawerLayout;

	@ViewInject(R.id.leftDrawer)
	private View leftDrawer;

	@ViewInject(R.id.shopNameTv)
	private TextView shopNameTv;

	@ViewInject(R.id.shopMoreIv)
	private ImageView shopMoreIv;

	private ShopsAdapter shopsAdapter;

	@ViewInject(R.id.shopsLv)
	private ListView shopsLv;

	@ViewInject(R.id.shopNameLl)
	private LinearLayout shopNameLl;

	@ViewInject(R.id.line1Ll)
	private LinearLayout line1Ll;

	@ViewInject(R.id.line2Ll)
	private LinearLayout line2Ll;

	private DefaultShop ds;

	private Shop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wei_shop_manager_act);

		initDrawerLayout();

		ds = Cache.getDefaultShop1();
		// Without a default shop both shortcut rows are hidden and shop stays null, so manageShop
		// only shows a toast.
		if (ds == null) {
			viewHidden(line1Ll);
			viewHidden(line2Ll);
		}else{
			shop = ds.getShop();
			viewShow(line1Ll);
			viewShow(line2Ll);
		}

		// Each row is a third of the screen width tall; a 1080 px wide screen gives 360 px rows.
		int w = MobileUtils.getScreenWidth() / 3;
		ViewUtils.setHeight(line1Ll, w);
		ViewUtils.setHeight(line2Ll, w);

		ShopChangeListenerManager.getInstance().addListener(this);
	}

	private void initDrawerLayout() {
		// 设置 半透明效果锁
		drawerLayout.setScrimColor(Color.parseColor("#00ffffff"));
		// 把 drawer 锁住
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// 掀开 和 关闭 ，都要通过用户按钮才行
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// While open, the drawer is unlocked so it can be swiped shut. Closing locks it
				// again, so only clickShops can open it.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});

		shopsAdapter = new ShopsAdapter();
		shopsLv.setAdapter(shopsAdapter);

		shopsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					// The default shop is read fresh from Cache; if it is null the call below
					// throws and the error is only logged. Setting manageAll to 0 makes the list
					// highlight just the chosen shop.
					DefaultShop defaultShop = Cache.getDefaultShop1();
					defaultShop.setManageAll(0);

					List<Shop> shops = getShops();
					// position indexes the same cached list the adapter counts.
					Shop shop = shops.get(position);
					defaultShop.setShop(shop);
					defaultShop.setName(shop.getShopName());
					Cache.cacheDefaultShop1(defaultShop);

					// 通知各个界面刷新下
					List<ShopChangeListener> listeners = ShopChangeListenerManager.getInstance().getListeners();
					if (CollectionUtils.isNotBlank(listeners)) {
						// Each registered listener, this activity included, reruns initShops; null
						// entries are skipped.
						for (ShopChangeListener sc : listeners) {
							if (sc != null) {
								sc.initShops();
							}
						}
					}

					drawerLayout.closeDrawer(Gravity.LEFT);
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initShops();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ShopChangeListenerManager.getInstance().removeListener(this);
	}

	/**
	 * 显示当前店铺名称
	 */
	@Override
	public void initShops() {
		// Reads the ds field captured in onCreate rather than reading Cache again; the more-shops
		// arrow shows only when hasMore is 1.
		if (ds == null) {
			viewHidden(shopNameLl);
		} else {
			shop = ds.getShop();
			viewShow(shopNameLl);
			if (ds.getHasMore() == 1) {
				viewShow(shopMoreIv);
			} else {
				viewHidden(shopMoreIv);
			}
			setText(shopNameTv, ds.getName());
		}
	}

	@OnClick(R.id.previewTv)
	public void clickPreview(View view) {
		manageShop("http://www.shop-portal.example/s%s", "店铺预览");
	}

	@OnClick(R.id.editTv)
	public void clickEdit(View view) {
		manageShop("http://www.shop-portal.example/user/editshop/%s", "修改店铺");
	}

	@OnClick(R.id.orderTv)
	public void clickOrder(View view) {
		manageShop("http://www.shop-portal.example/user/addfoster/%s", "预约管理");
	}

	@OnClick(R.id.productTv)
	public void clickProduct(View view) {
		manageShop("http://www.shop-portal.example/s%s-product", "商品管理");
	}

	@OnClick(R.id.updateTv)
	public void clickUpdate(View view) {
		manageShop("http://www.shop-portal.example/shenqingweidian/%s", "微店升级");
	}

	public void manageShop(String url, String title) {
		if (shop != null) {
			// The %s in the template becomes the shop id; .../user/editshop/%s with id 42 gives
			// .../user/editshop/42.
			SIntent.web(getThisActivity(), String.format(url, shop.getShopId()), title);
		}else{
			toast("获取店铺信息失败！");
		}
	}

	/**
	 * 点击店铺名称 ，掀开左边的隐藏菜单
	 * 
	 * @param view
	 */
	@OnClick({ R.id.shopNameLl })
	private void clickShops(View view) {
		DefaultShop defaultShop = Cache.getDefaultShop1();
		if (defaultShop != null) {
			// The drawer opens only when hasMore is 1. The adapter is refreshed first so its rows
			// reflect the current cache.
			if (defaultShop.getHasMore() == 1) {
				shopsAdapter.notifyDataSetChanged();
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		}
	}

	private List<Shop> getShops() {
		return Cache.getShops();
	}

	private class ShopsAdapter extends CoreBaseAdapter {
		@Override
		public int getCount() {
			// The row count follows the cached shop list, read again on each call.
			return CollectionUtils.size(getShops());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Recycled rows reuse their ViewHolder, so the lookup runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = inflate(R.layout.shops_item);
				vh = new ViewHolder();
				vh.shopNameTv = findTextViewById(convertView, R.id.shopNameTv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			DefaultShop defaultShop = Cache.getDefaultShop1();
			Shop shop = getShops().get(position);
			setText(vh.shopNameTv, shop.getShopName());
			// With manageAll 1 no row is highlighted. Otherwise only the row whose shop id equals
			// the default shop's is drawn in yellow on the chosen background.
			if (defaultShop.getManageAll() == 1) {
				itemNoChoose(vh.shopNameTv);
			} else {
				Shop shopDefault = defaultShop.getShop();
				if (shopDefault != null && shopDefault.getShopId().equals(shop.getShopId())) {
					itemChoose(vh.shopNameTv);
				} else {
					itemNoChoose(vh.shopNameTv);
				}
			}

			return convertView;
		}

		private void itemChoose(TextView tv) {
			tv.setTextColor(Color.parseColor("#ffd100"));
			tv.setBackgroundResource(R.drawable.bg_shop_choose);
		}

		private void itemNoChoose(TextView tv) {
			tv.setTextColor(Color.parseColor("#ffffff"));
			// A transparent background (alpha 00) clears any highlight left on a recycled row.
			tv.setBackgroundColor(Color.parseColor("#00ffffff"));
		}

		@Override
		public Context getContext() {
			return getThisActivity();
		}
	}

	private class ViewHolder {

		public TextView shopNameTv;
	}

}
