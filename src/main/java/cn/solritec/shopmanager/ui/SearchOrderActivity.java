/*
 * Searches the default shop's orders by keyword and shows them in a paged list that ends in a
 * footer row. The cancel button doubles as the search button: with an empty box it closes the
 * screen, otherwise it stores the keyword and asks searchOrder for the first page with an empty
 * cursor. The API callback replaces the list on a first page or appends later pages, records
 * whether more may follow, clears the in-flight flag and redraws. Redrawing the footer while more
 * may follow requests the next page. The fields orders, hasMore, loadingMore and keywords are
 * shared by the callback, the adapter and the click handlers.
 */
package cn.solritec.shopmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ShopOrderListApi;
import cn.solritec.shopmanager.api.handler.ModelListCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Order;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.DateUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

// 搜索订单
public class SearchOrderActivity extends BaseActivity {

    @ViewInject(R.id.searchBoxLl)
    private LinearLayout searchBoxLl;
    @ViewInject(R.id.nameEt)
    private EditText nameEt;
    @ViewInject(R.id.cancelBt)
    private Button cancelBt;
    @ViewInject(R.id.lv)
    private ListView lv;

    private OrderAdapter adapter;

    private String lastId;
    /**
     * True while the last page returned at least one order; false before any search, so the footer
     * stays blank and asks for nothing.
     */
    private boolean hasMore;
    /**
     * Set when the footer asks for a page and cleared in the callback, so repeated footer binds
     * while a request is out send only one request.
     */
    private boolean loadingMore;
    private List<Order> orders;

    /**
     * Keyword snapshot from the last search tap, sent with every page of that search.
     */
    private String keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_order_act);

        // Box width is screen width minus the d10 and d94 dimensions, e.g. 1080 - 20 - 188 = 872
        // px with those sizes.
        int w = (int) (MobileUtils.getScreenWidth() - getDimension(R.dimen.d10) - getDimension(R.dimen.d94));
        ViewUtils.setWH(searchBoxLl, w, getIntDimension(R.dimen.d52));

        BackgroudUtils.setColorRoundView(searchBoxLl, "#ffffff", R.dimen.d10);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label uses the same empty test as clickCancel, so the button reads 取消
                // exactly when tapping it would close the screen.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    setText(cancelBt, "取消");
                } else {
                    setText(cancelBt, "搜索");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new OrderAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes orders directly; a tap on the footer row has no order at
                    // that index, and the exception is caught and logged.
                    Order order = orders.get(position);
                    String orderId = order.getId();
                    // The detail page is a web page addressed by appending the order id.
                    SIntent.web(getThisActivity(), "http://www.shopstore.example/order/orderdetail/" + orderId, "订单详情");
                } catch (Exception e) {
                    logThrowable(e);
                }
            }
        });
    }

    protected void searchOrder(final String lastId) {
        // Without a cached default shop no request is sent and the list is left as it is.
        Shop defaultShop = Cache.getDefaultShop();
        if (defaultShop != null) {
            new ShopOrderListApi(defaultShop.getShopId(), lastId, null, null, keywords)
                    .doPost(new ModelListCallBack<Order>() {
                        @Override
                        public void callBack(List<Order> result) {
                            loadingMore = false;
                            CollectionUtils.log(result);
                            // A null or empty result stops paging; a page with orders keeps the
                            // footer asking for more.
                            hasMore = CollectionUtils.isNotBlank(result);
                            // An empty cursor marks a new search, so the result replaces the old
                            // list, even when it is null.
                            if (TextUtils.isEmpty(lastId)) {
                                orders = result;
                            } else {
                                if (orders == null) {
                                    orders = new ArrayList<>();
                                }
                                // A later page with no orders appends nothing and only stops
                                // paging.
                                if (hasMore) {
                                    orders.addAll(result);
                                }
                            }
                            CollectionUtils.log(orders);
                            // Redrawing binds the footer again; if hasMore is still true and
                            // loadingMore is now false, that bind sends the next request.
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @OnClick(R.id.cancelBt)
    private void clickCancel(View view) {
        // keywords is read here and used by searchOrder, so the text box can be cleared afterwards
        // without changing the request. Clearing it also switches the button label back to "取消".
        keywords = nameEt.getText().toString();
        if (TextUtils.isEmpty(keywords)) {
            finish();
        } else {
            inputHidden(nameEt);
            // The empty cursor makes the callback replace any earlier results rather than append
            // to them.
            searchOrder("");
            setText(nameEt, "");
        }
    }

    public class OrderAdapter extends CoreBaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the footer, so 20 loaded orders give 21 rows.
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
            // Binding the footer is what triggers the next page, once until it comes back. The id
            // of the last loaded order is passed as the paging cursor. The footer is inflated
            // fresh each time and is never taken from convertView.
            if (position == getCount() - 1) {
                convertView = inflate(R.layout.more_item);
                TextView moreTv = findTextViewById(convertView, R.id.moreTv);
                if (hasMore) {
                    setText(moreTv, "正在加载更多...");
                    if (!loadingMore) {
                        loadingMore = true;
                        // With 20 orders loaded the footer is row 20 and the id of orders[19] is
                        // sent as the cursor.
                        searchOrder(orders.get(orders.size() - 1).getId());
                    }
                } else {
                    setText(moreTv, "");
                }
            } else {
                ViewHandler vh;
                // A recycled view can be the footer layout, which has no nameTv, so that case is
                // inflated anew instead of reading its tag.
                if (convertView == null || findTextViewById(convertView, R.id.nameTv) == null) {
                    convertView = inflate(R.layout.order_item);
                    vh = new ViewHandler();

                    vh.logoIv = (RoundedImageView) convertView.findViewById(R.id.logoIv);
                    vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                    vh.timeTv = findTextViewById(convertView, R.id.timeTv);
                    vh.priceTv = findTextViewById(convertView, R.id.priceTv);
                    vh.statusTv = findTextViewById(convertView, R.id.statusTv);

                    convertView.setTag(vh);
                } else {
                    vh = (ViewHandler) convertView.getTag();
                }

                Order order = orders.get(position);
                BackgroudUtils.setImageView(vh.logoIv, order.getOrderPic(), R.drawable.default_avatar);
                setText(vh.nameTv, order.getOrderName());
                // getAddTime is scaled by 1000 into milliseconds with a long literal so the
                // product does not overflow int; e.g. 1500000000 becomes 1500000000000.
                setText(vh.timeTv, "下单时间：" + DateUtils.getFormatTime(order.getAddTime() * 1000L));
                setText(vh.priceTv, "总价：" + order.getAccount() + "元");
                setText(vh.statusTv, order.getOrderStatusCn());
            }


            return convertView;
        }

        @Override
        public Context getContext() {
            // Supplies this activity as the context for the base adapter.
            return SearchOrderActivity.this.getThisActivity();
        }
    }

    /**
     * Holds a row's child views in the row's tag so a recycled row skips the lookups.
     */
    class ViewHandler {
        public RoundedImageView logoIv;
        public TextView nameTv;
        public TextView timeTv;
        public TextView priceTv;
        public TextView statusTv;
    }
}
