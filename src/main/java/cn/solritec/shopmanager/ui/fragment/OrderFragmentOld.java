/*
 * Lists the default shop's orders in a pull-to-refresh list, with a drop-down of order types and a
 * row of status tabs as filters. onCreateView wires the list and reads the cached shop and
 * filters, and getOrders(null) then loads the first page. The adapter's footer row asks for later
 * pages, using the last order's id as a cursor. Choosing a type or status writes it to Cache,
 * rebuilds the filter bar through initOrderTypes and reloads. Shop changes arriving through
 * initShops, and order pushes that match the current shop, type and status, also reload the first
 * page.
 */
package cn.solritec.shopmanager.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ShopOrderListApi;
import cn.solritec.shopmanager.api.handler.ModelListCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.DefaultShop;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Order;
import cn.solritec.shopmanager.model.OrderStatus;
import cn.solritec.shopmanager.model.OrderType;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.push.PushHandler;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.DateUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.HeadListView;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class OrderFragmentOld extends MainFragment implements PushHandler,
		ShopChangeListener {

	public OrderFragmentOld(int mainIndex) {
		super(mainIndex);
	}

	/**
	 * Request code passed to SIntent.scan, so the scan result can be told apart when it comes
	 * back.
	 */
	public final static int REQUEST_CODE_SCAN = 0;

	@ViewInject(R.id.lv)
	private HeadListView lv;

	/**
	 * Set from Cache in initOrderFilter; the same shop is re-checked in initShops by comparing
	 * shop ids.
	 */
	private Shop shop;
	/**
	 * shopId, status and type are sent as-is to ShopOrderListApi by getOrders, and dealPush also
	 * filters pushes by them; each is null when nothing is chosen.
	 */
	private String shopId;
	private String status, type;

	private OrderAdapter adapter;
	/**
	 * Null until the first callback, and set back to null by initShops when no shop is chosen.
	 */
	private List<Order> orders;
	/**
	 * True while the last page received was non-empty; the footer keeps asking for pages only
	 * while it holds.
	 */
	private boolean hasMore;
	/**
	 * Set before a page request and cleared in the callback, so repeated redraws of the footer do
	 * not send the same request twice.
	 */
	private boolean loadingMore;

	/**
	 * 订单类型状态等
	 */
	private float perW = 0;
	@ViewInject(R.id.orderTypesTv)
	private TextView orderTypesTv;

	@ViewInject(R.id.OrderTypesBtLl)
	private LinearLayout OrderTypesBtLl;

	@ViewInject(R.id.orderTypesLl)
	private LinearLayout orderTypesLl;

	@ViewInject(R.id.orderTypesListLl)
	private LinearLayout orderTypesListLl;

	@ViewInject(R.id.orderStatusRl)
	private RelativeLayout orderStatusRl;

	@ViewInject(R.id.statusLl)
	private LinearLayout statusLl;

	@ViewInject(R.id.orderTypesMoreIv)
	private ImageView orderTypesMoreIv;

	@ViewInject(R.id.noOrderRl)
	private RelativeLayout noOrderRl;
	@ViewInject(R.id.noOrderLl)
	private LinearLayout noOrderLl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.order_fragment, inflater, container);

		initNoOrderView();

		initPerW();
		initOrderTypes();

		// Removed again in onDestroy.
		ShopChangeListenerManager.getInstance().addListener(this);

		adapter = new OrderAdapter();
		lv.setAdapter(adapter);
		lv.setonRefreshListener(new HeadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down always reloads from the first page, with no cursor.
				getOrders(null);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Click positions run one ahead of the adapter's rows, so the first order is
					// at position 1. A click that maps past the orders throws, and the empty catch
					// ignores it.
					Order order = orders.get(position - 1);
					SIntent.web(getActivity(), order.getUrl(), "订单详情");
				} catch (Exception e) {}

				// Any item click also closes the order-type drop-down.
				viewHidden(orderTypesLl);
			}
		});

		lv.setOnScrollAfterListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The drop-down closes as soon as the user starts dragging the list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					viewHidden(orderTypesLl);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		shop = Cache.getDefaultShop();
		// Without a default shop no request is made and only the empty view shows; initShops loads
		// once a shop is chosen.
		if (shop == null) {
			viewShow(noOrderRl);
		} else {
			viewHidden(noOrderRl);
			initOrderFilter();
			lv.showHeader();
			getOrders(null);
		}

		return view;
	}

	private void initNoOrderView() {
		Resources resources = getResources();
		float d87 = resources.getDimension(R.dimen.d87);
		float d78 = resources.getDimension(R.dimen.d78);
		float d98 = resources.getDimension(R.dimen.d98);
		// Screen height left below the status bar and three fixed bars. For example, 1920 − 60 −
		// 263 (the three dimensions) gives 1597, and the empty message's top margin becomes 20% of
		// that, 319.
		float restHeight = MobileUtils.getScreenHight() - MobileUtils.getStatusBarHeight(getActivity()) - d87 - d78 - d98;
		int topMargin = (int) (restHeight * 0.2f);
		ViewUtils.setTopMargin(noOrderLl, topMargin);
	}

	private void initOrderFilter() {
		shopId = shop == null ? null : shop.getShopId();
		OrderType ot = Cache.getDefaultOrderType();
		// The getE() codes are the values sent to the server and compared in dealPush; getC() is
		// the text shown.
		type = ot == null ? null : ot.getE();
		OrderStatus os = Cache.getDefaultOrderStatus();
		status = os == null ? null : os.getE();
	}

	private void getOrders(final String lastId) {
		new ShopOrderListApi(shopId, lastId, status, type, null).doPost(new ModelListCallBack<Order>() {

			@Override
			public void callBack(List<Order> os) {
				loadingMore = false;

				// An empty or null page means the end. A non-empty first page always leaves the
				// footer in its loading state, which then asks for one more page.
				hasMore = CollectionUtils.isNotBlank(os);

				if (TextUtils.isEmpty(lastId)) {
					// A request without a cursor replaces the list with whatever came back, null
					// included.
					orders = os;
				} else {
					if (orders == null) {
						orders = new ArrayList<>();
					}
					// A later page is appended only when it holds orders; an empty one just ends
					// paging.
					if (hasMore) {
						orders.addAll(os);
					}
				}

				adapter.notifyDataSetChanged();

				if (CollectionUtils.isEmpty(orders)) {
					viewShow(noOrderRl);
				} else {
					viewHidden(noOrderRl);
				}

				// Runs for every response, first page or later, to end the refresh indicator.
				lv.onRefreshComplete();
			}
		});
	}

	private void initPerW() {
		int sw = MobileUtils.getScreenWidth();
		// Narrow screens fit four status tabs across, wider ones five. For example, 480 px gives
		// 120 px per tab and 1080 px gives 216 px.
		if (sw < 500) {
			perW = sw / 4.0f;
		} else {
			perW = sw / 5.0f;
		}
	}

	private void initOrderTypes() {
		OrderType defaultOt = Cache.getDefaultOrderType();
		// Without a cached type the title reads "all orders", and the status bar and drop-down are
		// hidden. type and status are cleared, so requests carry no filter.
		if (defaultOt == null) {
			// 无订单类型显示，全部订单
			viewHidden(orderTypesMoreIv);
			setText(orderTypesTv, "全部订单");
			type = null;

			viewHidden(orderStatusRl);
			status = null;

			viewHidden(orderTypesLl);

			return;
		}

		setText(orderTypesTv, defaultOt.getC());

		List<OrderType> ots = Cache.getOrderTypes();
		// The drop-down is rebuilt from scratch on each call. The entry whose code equals the
		// cached default type's code is highlighted.
		orderTypesListLl.removeAllViews();
		for (int i = 0; i < ots.size(); i++) {
			OrderType ot = ots.get(i);

			View typeItemView = getActivity().getLayoutInflater().inflate(R.layout.order_types_item, null, false);

			TextView tv = (TextView) typeItemView.findViewById(R.id.orderTypeNameTv);
			setText(tv, ot.getC());
			if (defaultOt.getE().equals(ot.getE())) {
				tv.setTextColor(Color.parseColor("#ffd100"));
				BackgroudUtils.setColorRoundView(tv, "#666666", R.dimen.d5);
			} else {
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundColor(Color.parseColor("#00666666"));
			}
			orderTypesListLl.addView(typeItemView);
			// Adds spacing above each entry except the first.
			if (i != 0) {
				ViewUtils.setTopMargin(tv, (int) getResources().getDimension(R.dimen.d18));
			}

			// The tag carries the OrderType for clickOrderType to read back.
			tv.setTag(ot);
			tv.setOnClickListener(getOnClickListener());
		}

		ArrayList<OrderStatus> oss = defaultOt.getStatus();

		// A type with no statuses hides the expand arrow and the whole status bar.
		if (oss == null || oss.size() <= 0) {
			viewHidden(orderTypesMoreIv);

			// 隐藏顶部状态
			viewHidden(orderStatusRl);

			return;
		}

		viewShow(orderTypesMoreIv);

		viewShow(orderStatusRl);

		OrderStatus defaultOrderStatus = Cache.getDefaultOrderStatus();

		// The status tabs are rebuilt too, and the tab whose code matches the cached default
		// status gets the highlight colour and background.
		statusLl.removeAllViews();
		for (int i = 0; i < oss.size(); i++) {
			OrderStatus orderStatus = oss.get(i);

			View statusView = getActivity().getLayoutInflater().inflate(R.layout.order_status_item, null, false);

			RelativeLayout statusNameRl = (RelativeLayout) statusView.findViewById(R.id.statusNameRl);
			ViewUtils.setWidth(statusNameRl, (int) perW);

			TextView statusNameTv = (TextView) statusView.findViewById(R.id.statusNameTv);
			setText(statusNameTv, orderStatus.getC());
			statusLl.addView(statusView);
			if (orderStatus.getE().equals(defaultOrderStatus.getE())) {
				statusNameTv.setTextColor(Color.parseColor("#f79441"));
				statusNameTv.setBackgroundResource(R.drawable.bg_order_status);
			} else {
				statusNameTv.setTextColor(Color.parseColor("#666666"));
				statusNameTv.setBackgroundColor(Color.parseColor("#00666666"));
			}

			// The click is taken on the tab's container, whose id the shared listener dispatches
			// on.
			statusNameRl.setTag(orderStatus);
			statusNameRl.setOnClickListener(getOnClickListener());
		}
	}

	private View.OnClickListener onClickListener;

	/**
	 * Lazily creates one listener shared by all type entries and status tabs. It tells them apart
	 * by view id, and clicks on any other id do nothing.
	 */
	private View.OnClickListener getOnClickListener() {
		if (onClickListener == null) {
			onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.statusNameRl:
						clickOrderStatus(v);
						break;
					case R.id.orderTypeNameTv:
						clickOrderType(v);
						break;
					default:
						break;
					}
				}
			};
		}

		return onClickListener;
	}

	private void clickOrderStatus(View v) {
		OrderStatus os = (OrderStatus) v.getTag();
		// The choice is cached before initOrderTypes runs, so the rebuild highlights the new tab.
		// status is then set before getOrders reads it.
		Cache.cacheDefaultOrderStatus(os);
		initOrderTypes();
		status = os.getE();
		getOrders(null);
		viewHidden(orderTypesLl);
	}

	/**
	 * Choosing a type resets the status to that type's first status, or to none for a type with
	 * no statuses.
	 */
	protected void clickOrderType(View view) {
		OrderType ot = (OrderType) view.getTag();
		Cache.cacheDefaultOrderType(ot);

		ArrayList<OrderStatus> oss = ot.getStatus();
		if (CollectionUtils.isNotBlank(oss)) {
			OrderStatus os = ot.getStatus().get(0);
			Cache.cacheDefaultOrderStatus(os);
			status = os.getE();
		} else {
			Cache.cacheDefaultOrderStatus(null);
			status = null;
		}

		// The rebuild reads the type and status just cached. type must be set before getOrders,
		// which reads the field.
		initOrderTypes();
		viewHidden(orderTypesLl);
		type = ot.getE();
		getOrders(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Push handling is active only between onResume and onStop.
		PushHandlerManager.getInstance().addPushHandler(this);
		onShopChange();
	}

	@Override
	public void onStop() {
		super.onStop();
		PushHandlerManager.getInstance().removePushHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShopChangeListenerManager.getInstance().removeListener(this);
	}

	@Override
	public void initShops() {
		Shop defaultShop = Cache.getDefaultShop();

		// With no default shop the list is emptied and paging stops.
		if (defaultShop == null) {
			orders = null;
			hasMore = false;
			adapter.notifyDataSetChanged();
			return;
		}

		// Reloads only when the shop id differs from the one shown, so returning to the same shop
		// keeps the loaded list.
		if (shop == null || !shop.getShopId().equals(defaultShop.getShopId())) {
			shop = defaultShop;
			// Takes the new shop's id, and the filters, which a shop first chosen after the view
			// was made has not read yet.
			initOrderFilter();
			lv.showHeader();
			getOrders(null);
		}
	}

	@OnClick(R.id.OrderTypesBtLl)
	private void clickOrderTypes(View view) {
		// The drop-down opens or closes only when more than one order type is cached.
		if (CollectionUtils.sizeGt(Cache.getOrderTypes(), 1)) {
			viewToggle(orderTypesLl);
		}
	}

	@Override
	public void dealPush(Message message) {
		// Only "order" messages are handled; the order itself is looked up in Cache by the
		// message's order id.
		if (message.getMsgType().equals("order")) {
			Order order = Cache.getOrder(message.getOrderId());

			String msgOrderType = order.getType();
			String msgOrderStatus = order.getStatus();
			String msgShopId = order.getShopId();

			DefaultShop defaultShop = Cache.getDefaultShop1();
			// Each filter that is set must match the pushed order, and an empty filter accepts any
			// value. For example, with type "a" chosen, a push for a type "b" order is ignored.
			if (defaultShop != null) {
				if (!TextUtils.isEmpty(shopId) && !msgShopId.equals(shopId)) {
					/**
					 * 不是当前商铺的订单，不显示
					 */
					return;
				}

				if (!TextUtils.isEmpty(type) && !msgOrderType.equals(type)) {
					/**
					 * 不是当前订单类型的订单
					 */
					return;
				}

				if (!TextUtils.isEmpty(status) && !msgOrderStatus.equals(status)) {
					/**
					 * 不是当前订单状态的订单
					 */
					return;
				}

				// A matching push reloads the first page with the header shown.
				lv.showHeader();
				getOrders(null);
			}
		}
	}

	@OnClick(R.id.serachIv)
	private void clickSearch(View view) {
		SIntent.searchOrder(getActivity());
		viewHidden(orderTypesLl);
	}

	@OnClick(R.id.titleTv)
	private void clickTitle(View view) {
		viewHidden(orderTypesLl);
	}

	@OnClick(R.id.statusHsv)
	private void clickStatusHsv(View view) {
		viewHidden(orderTypesLl);
	}

	@OnClick(R.id.scanIv)
	private void clickScan(View view) {
		SIntent.scan(getActivity(), REQUEST_CODE_SCAN);
	}

	public class OrderAdapter extends CoreBaseAdapter {

		@Override
		public int getCount() {
			// One row more than there are orders; the last row is the loading footer.
			return CollectionUtils.size(orders) + 1;
		}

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
			// The last row is the footer; drawing it while hasMore is true requests the next page,
			// using the last order's id as the cursor, once until it comes back.
			if (position == getCount() - 1) {
				convertView = inflate(R.layout.more_item);
				TextView moreTv = findTextViewById(convertView, R.id.moreTv);
				if (hasMore) {
					setText(moreTv, "正在加载更多...");
					if (!loadingMore) {
						loadingMore = true;
						// Uses the id of the last loaded order as the cursor for the next page.
						getOrders(orders.get(orders.size() - 1).getId());
					}
				} else {
					setText(moreTv, "");
				}
			} else {
				ViewHandler vh;
				// Recycled views can also be footers, so a view is reused only if it has the order
				// row's name field. Otherwise a new order row is inflated and its views are cached
				// in a ViewHandler tag.
				if (convertView != null && findTextViewById(convertView, R.id.nameTv) != null) {
					vh = (ViewHandler) convertView.getTag();
				} else {
					convertView = inflate(R.layout.order_item);

					vh = new ViewHandler();
					vh.logoIv = (RoundedImageView) convertView.findViewById(R.id.logoIv);
					vh.nameTv = findTextViewById(convertView, R.id.nameTv);
					vh.timeTv = findTextViewById(convertView, R.id.timeTv);
					vh.priceTv = findTextViewById(convertView, R.id.priceTv);
					vh.statusTv = findTextViewById(convertView, R.id.statusTv);
					convertView.setTag(vh);
				}

				Order order = orders.get(position);
				BackgroudUtils.setImageView(vh.logoIv, order.getOrderPic(), R.drawable.default_avatar);
				setText(vh.nameTv, order.getOrderName());
				// addTime is multiplied by 1000 to give the milliseconds DateUtils is passed.
				setText(vh.timeTv, "下单时间：" + DateUtils.getFormatTime(order.getAddTime() * 1000L));
				setText(vh.priceTv, "总价：" + order.getAccount() + "元");

				setText(vh.statusTv, order.getOrderStatusCn());
				ViewUtils.measureView(vh.statusTv);
				BackgroudUtils.setColorRoundView(vh.statusTv, "#22becb", R.dimen.d6);
			}

			return convertView;
		}

		@Override
		public Context getContext() {
			return getActivity();
		}
	}

	/**
	 * Holds the row's views, kept as the row's tag so recycled rows skip the lookups.
	 */
	class ViewHandler {
		public RoundedImageView logoIv;
		public TextView nameTv;
		public TextView timeTv, priceTv, statusTv;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Becoming visible again triggers the same onShopChange call as onResume.
		if (!hidden) {
			onShopChange();
		}
	}

	private void onShopChange() {

	}
}
