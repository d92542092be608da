/*
 * Shows a shop's orders in a pull-to-refresh list, filtered by an order type and status kept in
 * Cache. onCreateView reads the cached filters, builds the type dropdown and status strip, wires
 * the list, then loads the default shop's first page through getOrders. Type and status taps write
 * the choice to Cache, rebuild both rows from it and reload. ShopOrderListApi results land in the
 * shared orders, hasMore and loadingMore fields. The adapter's footer row fetches further pages.
 * Shop-change and push callbacks reload only when the shop or a matching order changes.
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

/**
 * 订单
 */
public class OrderFragment extends MainFragment implements PushHandler, ShopChangeListener {


    /**
     * Request code passed when the scan screen is launched from clickScan.
     */
    public static final int REQUEST_CODE_SCAN = 0;
    /**
     * These views are bound by the ViewInject annotations to ids in order_fragment; orderTypesLl
     * is the type dropdown, which most taps and drag-scrolls hide again.
     */
    @ViewInject(R.id.lv)
    private HeadListView lv;
    @ViewInject(R.id.orderTypesLl)
    private LinearLayout orderTypesLl;
    @ViewInject(R.id.orderTypesMoreIv)
    private ImageView orderTypesMoreIv;
    @ViewInject(R.id.orderTypesTv)
    private TextView orderTypesTv;
    @ViewInject(R.id.OrderTypesBtLl)
    private LinearLayout OrderTypesBtLl;
    @ViewInject(R.id.orderTypesListLl)
    private LinearLayout orderTypesListLl;
    @ViewInject(R.id.statusLl)
    private LinearLayout statusLl;
    @ViewInject(R.id.orderStatusRl)
    private RelativeLayout orderStatusRl;

    /**
     * Loaded orders in list order, null before the first load and when no shop is set; replaced on
     * a refresh and appended to on a later page.
     */
    private List<Order> orders;
    private OrderAdapter adapter;
    /**
     * True when the last page returned was non-empty, so paging stops after the first empty page.
     */
    private boolean hasMore;
    /**
     * Set by the footer before it requests a page and cleared in the response callback, so one
     * footer render sends one request.
     */
    private boolean loadingMore;
    /**
     * Width in pixels of each status tab, chosen so four or five tabs span the screen.
     */
    private float perW;
    /**
     * Key of the current type filter and, below, of the status filter; getOrders sends both and
     * dealPush matches against both.
     */
    private String type;
    private String status;
    /**
     * Created lazily and shared by every type and status item.
     */
    private View.OnClickListener onClickListener;
    /**
     * Shop whose orders are shown; it changes only in initShops.
     */
    private Shop shop;

    public OrderFragment(int mainIndex) {
        super(mainIndex);
    }

    public OrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflate(R.layout.order_fragment, inflater, container);

        // The width must be known before initOrderTypes sizes the status tabs.
        initPerW();

        initOrderTypes();

        // The filters must be set before initShops at the end, since the first request reads type
        // and status.
        initOrderFilter();

        ShopChangeListenerManager.getInstance().addListener(this);

        // The adapter must exist before any getOrders call, because every path through it calls
        // notifyDataSetChanged.
        adapter = new OrderAdapter();
        lv.setAdapter(adapter);
        lv.setonRefreshListener(new HeadListView.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        getOrders(null);
                                    }
                                }

        );
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Subtracts one from the position, treating the first list position as the
                    // refresh header; the exception thrown for the footer row or an empty list is
                    // swallowed, so such taps only hide the dropdown.
                    Order order = orders.get(position - 1);
                    SIntent.web(getActivity(), order.getUrl(), "订单详情");
                } catch (Exception e) {

                }
                viewHidden(orderTypesLl);
            }
        });
        lv.setOnScrollAfterListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    viewHidden(orderTypesLl);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Loads the first page; on first creation shop is null, so a cached default shop is always
        // adopted here.
        initShops();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes are handled only between onResume and onStop, while the shop listener stays
        // registered from onCreateView until onDestroy.
        PushHandlerManager.getInstance().addPushHandler(this);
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

    private void initPerW() {
        // For example a width of 480 gives 120 per tab (four fit), and 1080 gives 216 (five fit).
        int sw = MobileUtils.getScreenWidth();
        if (sw < 500) {
            perW = sw / 4f;
        } else {
            perW = sw / 5f;
        }
    }

    /**
     * Rebuilds the type dropdown and status strip from the cached defaults; it runs on creation
     * and after each type or status tap so the highlights follow the cache.
     */
    private void initOrderTypes() {
        OrderType defaultOt = Cache.getDefaultOrderType();
        if (defaultOt != null) {
            setText(orderTypesTv, defaultOt.getC());
            List<OrderType> ots = Cache.getOrderTypes();

            // Old items are removed first because this method runs again after each selection.
            orderTypesListLl.removeAllViews();
            for (int i = 0; i < ots.size(); i++) {
                OrderType ot = ots.get(i);
                View typeItemView = getActivity().getLayoutInflater().inflate(R.layout.order_types_item, null, false);
                TextView tv = (TextView) typeItemView.findViewById(R.id.orderTypeNameTv);
                setText(tv, ot.getC());
                // The selected type is found by comparing keys from getE, not object identity,
                // since the cached default may be a separate object.
                if (defaultOt.getE().equals(ot.getE())) {
                    // 选中
                    tv.setTextColor(Color.parseColor("#ffd100"));
                    BackgroudUtils.setColorRoundView(tv, "#666666", R.dimen.d5);
                } else {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setBackgroundColor(Color.parseColor("#00666666"));
                }
                orderTypesListLl.addView(typeItemView);
                // Each item after the first gets a top margin to space the dropdown entries.
                if (i != 0) {
                    ViewUtils.setTopMargin(tv, (int) getResources().getDimension(R.dimen.d18));
                }
                // The tag carries the model that clickOrderType reads back.
                tv.setTag(ot);
                tv.setOnClickListener(getOnClickListener());
            }

            ArrayList<OrderStatus> oss = defaultOt.getStatus();
            // A type with no statuses hides both the expand arrow and the status strip.
            if (oss != null && oss.size() > 0) {
                viewShow(orderTypesMoreIv);
                viewShow(orderStatusRl);
                OrderStatus defaultOrderStatus = Cache.getDefaultOrderStatus();

                statusLl.removeAllViews();
                for (int i = 0; i < oss.size(); i++) {
                    OrderStatus orderStatus = oss.get(i);
                    View statusView = getActivity().getLayoutInflater().inflate(R.layout.order_status_item, null, false);
                    RelativeLayout statusNameRl = (RelativeLayout) statusView.findViewById(R.id.statusNameRl);
                    ViewUtils.setWidth(statusNameRl, (int) perW);
                    TextView statusNameTv = (TextView) statusView.findViewById(R.id.statusNameTv);
                    setText(statusNameTv, orderStatus.getC());

                    statusLl.addView(statusView);

                    // The highlighted tab is the one whose key equals the cached default status
                    // key.
                    if (orderStatus.getE().equals(defaultOrderStatus.getE())) {
                        statusNameTv.setTextColor(Color.parseColor("#f79441"));
                        statusNameTv.setBackgroundResource(R.drawable.bg_order_status);
                    } else {
                        statusNameTv.setTextColor(Color.parseColor("#666666"));
                        statusNameTv.setBackgroundColor(Color.parseColor("#00666666"));
                    }
                    // The tag and listener sit on the sized container, so the click arrives with
                    // the statusNameRl id.
                    statusNameRl.setTag(orderStatus);
                    statusNameRl.setOnClickListener(getOnClickListener());
                }
            } else {
                viewHidden(orderTypesMoreIv);
                viewHidden(orderStatusRl);
            }
        } else {
            // With no cached type the header shows all orders and both filters are cleared, so the
            // request is unfiltered.
            viewHidden(orderTypesMoreIv);
            setText(orderTypesTv, "全部订单");
            type = null;

            viewHidden(orderStatusRl);
            status = null;

            viewHidden(orderTypesLl);
        }
    }

    /**
     * 类型项和状态项共用的点击监听，按 id 区分。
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
                    }
                }
            };
        }
        return onClickListener;
    }

    /**
     * The chosen type is cached before initOrderTypes, which rebuilds the highlights from the
     * cache, and its first status becomes the new default, or none for a type without statuses.
     * type is set before getOrders because the request reads the fields.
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
        initOrderTypes();
        viewHidden(orderTypesLl);
        type = ot.getE();
        getOrders(null);
    }

    /**
     * The status is cached before initOrderTypes so the highlight moves to the tapped tab; the
     * type filter stays as it is.
     */
    private void clickOrderStatus(View v) {
        OrderStatus os = (OrderStatus) v.getTag();
        Cache.cacheDefaultOrderStatus(os);
        initOrderTypes();
        status = os.getE();
        getOrders(null);
        viewHidden(orderTypesLl);
    }

    private void initOrderFilter() {
        // Copies the cached defaults into the filter fields, leaving either null when nothing is
        // cached.
        OrderType ot = Cache.getDefaultOrderType();
        type = ot == null ? null : ot.getE();
        OrderStatus os = Cache.getDefaultOrderStatus();
        status = os != null ? os.getE() : null;
    }

    /**
     * A null or empty lastId asks for the first page and replaces the list; otherwise it is the id
     * of the last loaded order and the result is appended.
     */
    private void getOrders(final String lastId) {
        // Without a shop no request is made: the list is emptied, paging stops and the refresh
        // spinner is closed.
        if (shop == null) {
            orders = null;
            hasMore = false;
            adapter.notifyDataSetChanged();
            lv.onRefreshComplete();
            return;
        }
        new ShopOrderListApi(shop.getShopId(), lastId, status, type, null).doPost(new ModelListCallBack<Order>() {
            @Override
            public void callBack(List<Order> os) {
                loadingMore = false;
                hasMore = CollectionUtils.isNotBlank(os);
                if (TextUtils.isEmpty(lastId)) {
                    orders = os;
                } else {
                    if (orders == null) {
                        orders = new ArrayList<>();
                    }
                    // An empty follow-up page adds nothing and, through hasMore, turns the footer
                    // text blank.
                    if (hasMore) {
                        orders.addAll(os);
                    }
                }
                adapter.notifyDataSetChanged();
                // Closes the refresh spinner for both first-page and follow-up loads.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void initShops() {
        Shop defaultShop = Cache.getDefaultShop();
        if (defaultShop == null) {
            // With no cached default shop, shop is left as it is and the current list is reloaded.
            getOrders(null);
        } else {
            if (shop == null || !shop.getShopId().equals(defaultShop.getShopId())) {
                shop = defaultShop;
                getOrders(null);
            }
        }
    }

    @Override
    public void dealPush(Message message) {
        if (message.getMsgType().equals("order")) {
            // The pushed message carries only an order id; the order's type, status and shop come
            // from the cached copy.
            Order order = Cache.getOrder(message.getOrderId());
            String msgOrderType = order.getType();
            String msgOrderStatus = order.getStatus();
            String msgShopId = order.getShopId();

            // Refreshes only for an order of the shown shop that passes the current filters. An
            // empty type or status filter, or a "全部" one (its key starts with "all"), matches any
            // value.
            if (shop != null && msgShopId.equals(shop.getShopId())
                    && (TextUtils.isEmpty(type) || type.startsWith("all") || msgOrderType.equals(type))
                    && (TextUtils.isEmpty(status) || status.startsWith("all") || msgOrderStatus.equals(status))) {
                // Shows the refresh header so the reload is visible, then loads the first page.
                lv.showHeader();
                getOrders(null);
            }

        }
    }

    @OnClick(R.id.OrderSearchIv)
    private void clickSearch(View view) {
        SIntent.searchOrder(getActivity());
        viewHidden(orderTypesLl);
    }

    @OnClick(R.id.orderTitleRl)
    private void clickTitle(View view) {
        viewHidden(orderTypesLl);
    }

    @OnClick(R.id.statusHsv)
    private void clickStatusHsv(View view) {
        viewHidden(orderTypesLl);
    }

    @OnClick(R.id.OrderScanIv)
    private void clickScan(View view) {
        SIntent.scan(getActivity(), REQUEST_CODE_SCAN);
    }

    @OnClick(R.id.OrderTypeRl)
    private void clickOrderTypes(View view) {
        // The dropdown opens only when more than one type is cached, since a single type leaves
        // nothing to switch to.
        if (CollectionUtils.sizeGt(Cache.getOrderTypes(), 1)) {
            viewToggle(orderTypesLl);
        }
    }

    /**
     * Renders either one empty-state row or every order plus a footer row, reading the fragment's
     * orders and hasMore fields directly.
     */
    private class OrderAdapter extends CoreBaseAdapter {

        @Override
        public int getCount() {
            // Always at least one row: the empty-state row when there are no orders, else each
            // order plus the footer, so three orders give four rows.
            int size = CollectionUtils.size(orders);
            if (size <= 0) {
                return 1;
            } else {
                return size + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up in orders by position, so item and id are not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = CollectionUtils.size(orders);
            if (size <= 0) {
                convertView = inflate(R.layout.row_no_order);
                LinearLayout ll = findLinearLayoutById(convertView, R.id.noOrderLl);
                // 去掉大部分之后剩的那些东西占多少高度
                Resources resources = getResources();
                float d87 = resources.getDimension(R.dimen.d87);
                float d78 = resources.getDimension(R.dimen.d78);
                float d98 = resources.getDimension(R.dimen.d98);
                // Places the empty message a fifth of the way down the height left after the
                // status bar and three fixed dimensions; with 1920 height, 72 status bar and 600
                // for the dimensions this gives 0.2 × 1248, truncated to 249.
                int top = (int) (0.2f * (MobileUtils.getScreenHight() - MobileUtils.getStatusBarHeight(getActivity()) - d87 - d78 - d98));
                ViewUtils.setTopMargin(ll, top);
            } else {
                // The last row is the footer. Rendering it while hasMore is set is what requests
                // the next page, with the last loaded order's id as the cursor, once until it
                // comes back.
                if (position == getCount() - 1) {
                    convertView = inflate(R.layout.more_item);
                    TextView moreTv = findTextViewById(convertView, R.id.moreTv);
                    if (hasMore) {
                        setText(moreTv, "正在加载更多...");
                        if (!loadingMore) {
                            loadingMore = true;
                            getOrders(orders.get(orders.size() - 1).getId());
                        }
                    } else {
                        setText(moreTv, "");
                    }
                } else {
                    ViewHandler vh;
                    // A recycled view is reused only if it has nameTv, because the footer and
                    // empty-state rows use other layouts without a ViewHandler tag.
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
                    // The add time is multiplied by 1000 to turn seconds into the milliseconds
                    // DateUtils is given.
                    setText(vh.timeTv, "下单时间：" + DateUtils.getFormatTime(order.getAddTime() * 1000L));
                    setText(vh.priceTv, "总价：" + order.getAccount() + "元");
                    setText(vh.statusTv, order.getOrderStatusCn());
                    // The status text is measured before its rounded background is drawn, so the
                    // background fits the text.
                    ViewUtils.measureView(vh.statusTv);
                    BackgroudUtils.setColorRoundView(vh.statusTv, "#22becb", R.dimen.d6);
                }
            }
            return convertView;
        }

        @Override
        public Context getContext() {
            return getActivity();
        }
    }

    /**
     * Holds one order row's views, stored as the row's tag so recycled rows skip the lookups.
     */
    class ViewHandler {
        public RoundedImageView logoIv;
        public TextView timeTv;
        public TextView nameTv;
        public TextView priceTv;
        public TextView statusTv;

    }
}
