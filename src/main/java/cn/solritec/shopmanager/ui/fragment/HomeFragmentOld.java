/*
 * Home fragment that builds a one-entry operation list, depending on whether the cache holds a
 * default shop, and shows a shop-name header. onCreateView picks the list once and binds it
 * through the inner adapter. Tapping an entry opens a web page for a UrlO or an activity for a
 * ClassO. onCreateView also registers for shop changes, and onDestroy undoes this. initShops runs
 * on every resume to refresh the header. Tapping the header asks MainActivity to show the shops
 * when more than one exists.
 */
package cn.solritec.shopmanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import cn.solritec.shopmanager.model.o.ClassO;
import cn.solritec.shopmanager.model.o.O;
import cn.solritec.shopmanager.model.o.UrlO;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.WeiShopManagerActivity;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类的作用：首页
 */
public class HomeFragmentOld extends MainFragment implements ShopChangeListener {

	@ViewInject(R.id.lv)
	private ListView lv;

	public HomeFragmentOld(int index) {
		super(index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflate(R.layout.home_fragment_old, inflater, container);

		// The list is chosen only here, so a shop appearing or vanishing later updates the header
		// through initShops but not the operations.
		DefaultShop defaultShop = Cache.getDefaultShop1();

		if (defaultShop == null) {
			ops = getNoShopOps();
		} else {
			ops = getHasShopOps();
		}

		adapter = new HomeModuleAdapter();

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries of any other O subtype do nothing on tap.
				O o = ops.get(position);

				if (o instanceof UrlO) {
					UrlO op = (UrlO) o;

					SIntent.web(getActivity(), op.getUrl(), op.getTitle());
				} else if (o instanceof ClassO) {
					ClassO op = (ClassO) o;

					SIntent.act(getActivity(), op.getActClass());
				}
			}
		});

		ShopChangeListenerManager.getInstance().addListener(this);

		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ShopChangeListenerManager.getInstance().removeListener(this);
	}

	private List<O> ops;

	@Override
	public void onResume() {
		super.onResume();

		initShops();
	}

	@Override
	public void initShops() {
		DefaultShop ds = Cache.getDefaultShop1();

		if (ds == null) {
			viewHidden(shopNameLl);
		} else {
			viewShow(shopNameLl);
			// Only a value of exactly 1 shows shopMoreIv; any other value hides it.
			if (ds.getHasMore() == 1) {
				viewShow(shopMoreIv);
			} else {
				viewHidden(shopMoreIv);
			}
			setText(shopNameTv, ds.getName());
		}
	}

	private List<O> getNoShopOps() {
		List<O> ops = new ArrayList<O>();

		ops.add(new UrlO("申请微店", "http://www.shopsite.example/user/addshop/", "申请微店"));

		return ops;
	}

	private List<O> getHasShopOps() {
		List<O> ops = new ArrayList<O>();

		ops.add(new ClassO("微店管理", WeiShopManagerActivity.class));

		return ops;
	}

	/**
	 * Backgrounds cycle by position: item 5 gets index 5 % 4 = 1, the green drawable.
	 */
	private int[] modeuleColors = new int[] { R.drawable.bg_module_blue, R.drawable.bg_module_green,
			R.drawable.bg_module_grape, R.drawable.bg_module_red };

	private HomeModuleAdapter adapter;

	@ViewInject(R.id.shopNameLl)
	private LinearLayout shopNameLl;

	@ViewInject(R.id.shopNameTv)
	private TextView shopNameTv;

	@ViewInject(R.id.shopMoreIv)
	private ImageView shopMoreIv;

	@OnClick(R.id.shopNameLl)
	private void clickShops(View v) {
		DefaultShop defaultShop = Cache.getDefaultShop1();
		if (defaultShop != null) {
			// Nothing happens with no cached shop or when getHasMore is not 1; otherwise false is
			// passed straight to showShops.
			if (defaultShop.getHasMore() == 1) {
				((MainActivity) getActivity()).showShops(false);
			}
		}
	}

	private class HomeModuleAdapter extends CoreBaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows rather than failing.
			return ops == null ? 0 : ops.size();
		}

		/**
		 * getItem and getItemId return placeholders; the click listener reads ops by position
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view lacking the tv child is replaced by a fresh module_item, so the
			// lookup below always finds the text view.
			if (convertView == null || convertView.findViewById(R.id.tv) == null) {
				convertView = inflate(R.layout.module_item);
			}

			TextView tv = findTextViewById(convertView, R.id.tv);

			O operation = ops.get(position);

			setText(tv, operation.getName());

			tv.setBackgroundResource(modeuleColors[position % modeuleColors.length]);

			return convertView;
		}

		@Override
		public Context getContext() {
			return getActivity();
		}
	}

}
