/*
 * Lists the cached shops so the user can pick the default one; a tap stores that shop through
 * Cache, calls initShops on every registered ShopChangeListener and closes the screen. Started
 * with the shop_init extra set to true, the screen is titled 选择店铺, hides its back button and
 * swallows the back key, so leaving needs a pick; otherwise it is titled 切换店铺 and shows a back
 * button. The search icon swaps the title bar for a search box and empties the list, typing
 * filters the cached shops by name, and cancel restores the full list. The shops field is both
 * what the adapter draws and what taps index, so both work on the same list.
 */
package cn.solritec.shopmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SelectDefaultShopActivity extends BaseActivity {

    @ViewInject(R.id.backIb)
    private ImageButton backIb;
    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.searchIb)
    private ImageButton searchIb;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.titleRl)
    private RelativeLayout titleRl;
    @ViewInject(R.id.nameEt)
    private EditText nameEt;
    @ViewInject(R.id.searchLl)
    private LinearLayout searchLl;
    @ViewInject(R.id.searchBoxLl)
    private LinearLayout searchBoxLl;

    /**
     * The visible list: the cached list itself, a filtered copy while searching, or null, which
     * shows no rows.
     */
    private List<Shop> shops;
    /**
     * d10 in pixels, reused for the search box width and the outer margins of the first and last
     * rows.
     */
    private float d10;
    private boolean isInit;
    private ShopAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_default_shop_act);

        isInit = getIntent().getBooleanExtra("shop_init", false);

        d10 = getDimension(R.dimen.d10);

        // Same width rule as the order search box: screen width minus d10 and d94.
        int w = (int) (MobileUtils.getScreenWidth() - d10 - getDimension(R.dimen.d94));
        ViewUtils.setWH(searchBoxLl, w, getIntDimension(R.dimen.d52));

        BackgroudUtils.setColorRoundView(searchBoxLl, "#ffffff", R.dimen.d10);

        if (isInit) {
            setText(titleTv, "选择店铺");
            viewHidden(backIb);
        } else {
            setText(titleTv, "切换店铺");
            viewShow(backIb);
        }

        shops = Cache.getShops();
        adapter = new ShopAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes the visible list, so while filtering the tapped row maps to
                    // the matching shop, not to the cached list.
                    Shop shop = shops.get(position);
                    Cache.cacheDefaultShop(shop);
                    // The new default is cached before any listener runs.
                    List<ShopChangeListener> listeners = ShopChangeListenerManager.getInstance().getListeners();
                    if (CollectionUtils.isNotBlank(listeners)) {
                        for (ShopChangeListener listener : listeners) {
                            listener.initShops();
                        }
                    }
                    // Any exception skips finish and is dropped, leaving the screen open.
                    finish();
                } catch (Exception e) {
                }
            }
        });

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if (TextUtils.isEmpty(name)) {
                    // An empty box shows no rows rather than the full list.
                    shops = null;
                } else {
                    if (shops == null) {
                        shops = new ArrayList<>();
                    }
                    // The filtered list is cleared before each rebuild so earlier matches do not
                    // linger.
                    shops.clear();
                    List<Shop> shopsTotal = Cache.getShops();
                    if (CollectionUtils.isNotBlank(shopsTotal)) {
                        for (Shop shop : shopsTotal) {
                            // Plain case-sensitive substring test: typing "Tea" matches "Tea
                            // House" but not "tea house".
                            if (shop.getShopName().contains(name)) {
                                shops.add(shop);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During the initial pick the back key is consumed, so the activity cannot be left without
        // choosing a shop.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInit) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }

    @OnClick(R.id.searchIb)
    private void clickSearch(View view) {
        viewShow(searchLl);
        viewHidden(titleRl);

        inputShow(nameEt);
        // The list starts empty in search mode and fills only once text is typed.
        shops = null;
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.cancelBt)
    private void clickCancle(View view) {
        viewShow(titleRl);
        viewHidden(searchLl);

        inputHidden(nameEt);
        setText(nameEt, "");
        // shops is reloaded after the box is cleared, so an empty-text watcher call from the clear
        // cannot leave the list empty.
        shops = Cache.getShops();
        adapter.notifyDataSetChanged();
    }

    private class ShopAdapter extends CoreBaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(shops);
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
        public Context getContext() {
            return SelectDefaultShopActivity.this.getThisActivity();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHandler vh;
            // Every row uses one layout, so a recycled view always carries a ViewHandler tag.
            if (convertView == null) {
                convertView = inflate(R.layout.row_select_default_shop);

                vh = new ViewHandler();
                vh.totalLl = findLinearLayoutById(convertView, R.id.totalLl);
                vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                vh.bottomLineView = convertView.findViewById(R.id.bottomLineView);

                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();
            }

            Shop shop = shops.get(position);
            // Margins are set on every bind because a recycled row may still carry first- or
            // last-row margins; with three shops row 0 gets a d10 top margin and row 2 a d10
            // bottom margin plus its line, and a single shop gets both.
            if (position == 0) {
                ViewUtils.setTopMargin(vh.totalLl, (int) d10);
            } else {
                ViewUtils.setTopMargin(vh.totalLl, 0);
            }

            setText(vh.nameTv, shop.getShopName());

            if (position == getCount() - 1) {
                viewShow(vh.bottomLineView);
                ViewUtils.setBottomMargin(vh.totalLl, (int) d10);
            } else {
                viewHidden(vh.bottomLineView);
                ViewUtils.setBottomMargin(vh.totalLl, 0);
            }

            return convertView;
        }

        /**
         * Child views of one row, kept in its tag.
         */
        private class ViewHandler {
            public LinearLayout totalLl;
            public TextView nameTv;
            public View bottomLineView;
        }
    }
}
