/*
 * Hosts the four bottom tabs (home, orders, messages, info) and a left drawer for choosing the
 * shop being managed. Tab changes go through clickBottom, which repaints the tab icons and then
 * calls showFragment to show, hide or create the tab's fragment. The drawer's list reads shops
 * from Cache, and picking one rewrites the cached DefaultShop and tells every registered
 * ShopChangeListener. While the activity is between onResume and onStop it is registered as a
 * PushHandler, so each push recounts the unread badge for the default shop. A second badge on the
 * info tab is shown while a cached version is newer than the installed one.
 */
package cn.solritec.shopmanager.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ChangeVerifyApi;
import cn.solritec.shopmanager.api.NewVersionApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.DefaultShop;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.model.VersionInfo;
import cn.solritec.shopmanager.push.PushHandler;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;
import cn.solritec.shopmanager.ui.base.BaseFragmentActivity;
import cn.solritec.shopmanager.ui.fragment.HomeFragment;
import cn.solritec.shopmanager.ui.fragment.InfoFragment;
import cn.solritec.shopmanager.ui.fragment.MainFragment;
import cn.solritec.shopmanager.ui.fragment.MsgFragment;
import cn.solritec.shopmanager.ui.fragment.OrderFragment;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseFragmentActivity implements PushHandler {
    /**
     * One row per bottom tab in tab order; column 0 is the selected icon and column 1 the
     * unselected one, indexed by the child position in bottomIbsLl.
     */
    private int[][] ibSrcs = {
            {R.drawable.icon_bottom_home_press, R.drawable.icon_bottom_home_unpress},
            {R.drawable.icon_bottom_order_press, R.drawable.icon_bottom_order_unpress},
            {R.drawable.icon_bottom_msg_press, R.drawable.icon_bottom_msg_unpress},
            {R.drawable.icon_bottom_info_press, R.drawable.icon_bottom_info_unpress}
    };

    /**
     * Starts at -1 so that the first clickBottom call never matches the current tab and always
     * builds a fragment.
     */
    private int lastIndex = -1;
    private final int maxIndex = 3;

    @ViewInject(R.id.bottomIbsLl)
    private LinearLayout bottomIbsLl;

    @ViewInject(R.id.msgNumTv)
    private TextView msgNumTv;

    @ViewInject(R.id.myNumTv)
    private TextView myNumTv;

    @ViewInject(R.id.dl)
    private DrawerLayout drawerLayout;

    @ViewInject(R.id.leftDrawer)
    private View leftDrawer;

    @ViewInject(R.id.shopsLv)
    private ListView shopsLv;

    private ShopsAdapter shopsAdapter;

    /**
     * When true the drawer list has an extra "all shops" row at position 0, which shifts every
     * real shop down by one.
     */
    private boolean all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_act);

        init();

        // The launch intent goes through the same path as later intents, so message, url and item
        // extras are handled on first start too.
        onNewIntent(getIntent());

        // 新的版本
        new NewVersionApi().doPost(new ModelCallBack<VersionInfo>() {
            @Override
            public void callBack(VersionInfo version) {
                // The badge and cache are updated only when the server's versionCode is greater
                // than the installed one; a null or equal version changes nothing.
                if (version != null && version.getVersionCode() > MobileUtils.getVersionCode()) {
                    Cache.cacheVersion(version);
                    newVersion();
                }
            }
        });
    }

    private void init() {
        initDrawerLayout();
        initNumTextPosition();
        initDefaultShop();
    }

    private void initDefaultShop() {
        // Users who have shops but no default yet are sent straight to the default-shop picker.
        if (Cache.hasShop() && Cache.getDefaultShop() == null) {
            SIntent.selectDefaultShop(getThisActivity(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onStop, so pushes update the badge only while the
        // activity is visible.
        PushHandlerManager.getInstance().addPushHandler(this);
        // dealPush ignores its argument and recounts from Cache, so passing null simply refreshes
        // the badge.
        dealPush(null);// 刷新
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String messageId = intent.getStringExtra("message_id");
            // A message_id that matches a stored Message opens the messages tab and that
            // conversation's detail, then returns so the item extra is not applied.
            if (TextUtils.isNotBlank(messageId)) {
                DbUtils db = Cache.getDbUitls();
                Message message = db.findById(Message.class, messageId);
                if (message != null) {
                    clickBottom(2);
                    Conversation conversation = new Conversation(message);
                    Cache.cacheClickedConversation(conversation);
                    SIntent.msgDetail(getThisActivity());
                    return;
                }
            }
            String url = intent.getStringExtra("url");
            if (TextUtils.isNotBlank(url)) {
                SIntent.web(getThisActivity(), url, "");
                // After opening the web page the tab is left alone if one other than home is
                // already selected; otherwise it falls through so a first launch still selects a
                // tab.
                if (lastIndex > 0) {
                    return;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        int item = intent.getIntExtra("item", 0);
        // Without a shop only the info tab is allowed by clickBottom, so the requested item is
        // replaced by 3.
        if (!Cache.hasShop()) {
            item = 3;
        }
        clickBottom(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushHandlerManager.getInstance().removePushHandler(this);
    }

    /**
     * 初始化DrawerLayout
     */
    private void initDrawerLayout() {
        // Fully transparent scrim, so the content behind the open drawer is not dimmed.
        drawerLayout.setScrimColor(Color.parseColor("#00ffffff"));
        // Locked closed so an edge swipe cannot open the drawer; it opens only through showShops.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 默认锁上
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocked while open so the user can swipe it shut; onDrawerClosed locks it
                // again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);// 打开
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 再锁上
            }
        });

        shopsAdapter = new ShopsAdapter();
        shopsLv.setAdapter(shopsAdapter);
        shopsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DefaultShop defaultShop = Cache.getDefaultShop1();
                    // With the "all shops" row present, position 0 sets manageAll to 1 and other
                    // positions map to shops.get(position - 1); for example, with three shops,
                    // position 2 selects the second shop.
                    if (all) {
                        if (position == 0) {
                            defaultShop.setManageAll(1);
                        } else {
                            defaultShop.setManageAll(0);
                            List<Shop> shops = getShops();
                            Shop shop = shops.get(position - 1);
                            defaultShop.setShop(shop);
                            defaultShop.setName(shop.getShopName());
                        }
                    } else {
                        defaultShop.setManageAll(0);
                        List<Shop> shops = getShops();
                        Shop shop = shops.get(position);
                        defaultShop.setShop(shop);
                        defaultShop.setName(shop.getShopName());
                    }
                    // The updated default is cached before the listeners run, because each
                    // listener's initShops is expected to read it back from Cache.
                    Cache.cacheDefaultShop1(defaultShop);

                    List<ShopChangeListener> listeners = ShopChangeListenerManager.getInstance().getListeners();
                    if (CollectionUtils.isNotBlank(listeners)) {
                        for (ShopChangeListener listener : listeners) {
                            if (listener != null) {
                                listener.initShops();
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

    /**
     * 定位NumText的位置
     */
    private void initNumTextPosition() {
        // Each of the four tabs is a quarter of the screen width; on a 1080-pixel screen btWidth
        // is 270, so the info badge's left margin is 270 * 3.5 + 7 = 952 and the message badge's
        // is 270 * 2.5 + 7 = 682, just right of the centre of those tabs.
        float btWidth = MobileUtils.getScreenWidth() / 4.0f;

        float myNumLeft = btWidth * 3.5f + 7;
        float msgNumLeft = btWidth * 2.5f + 7;

        ViewUtils.setLeftMargin(myNumTv, (int) myNumLeft);
        ViewUtils.setLeftMargin(msgNumTv, (int) msgNumLeft);

        // The message badge starts hidden until dealPush supplies a count.
        viewHidden(msgNumTv);

        // 是否有新版本
        newVersion();
    }

    @OnClick(R.id.homeIb)
    public void clickHome(View v) {
        clickBottom(0);
    }

    @OnClick(R.id.orderIb)
    public void clickOrder(View v) {
        clickBottom(1);
    }

    @OnClick(R.id.msgIb)
    public void clickMsg(View v) {
        clickBottom(2);
    }

    @OnClick(R.id.infoIb)
    public void clickInfo(View v) {
        clickBottom(3);
    }

    private void clickBottom(int index) {
        // Indexes above 3 are ignored, and a repeated click on the current tab does nothing.
        if (index > maxIndex) return;
        if (index != lastIndex) {
            // The info tab is always reachable; the other tabs need at least one cached shop.
            if ((index == maxIndex) || Cache.hasShop()) {
                for (int i = 0; i < bottomIbsLl.getChildCount(); i++) {
                    View childAt = bottomIbsLl.getChildAt(i);
                    ImageView iv = (ImageView) childAt.findViewById(R.id.bottomItemIv);
                    TextView tv = (TextView) childAt.findViewById(R.id.bottomItemTv);
                    if (index == i) {
                        iv.setImageResource(ibSrcs[i][0]);
                        tv.setTextColor(Color.parseColor("#ffc637"));
                    } else {
                        iv.setImageResource(ibSrcs[i][1]);
                        tv.setTextColor(Color.parseColor("#f3f3f3"));
                    }
                }

                lastIndex = index;

                showFragment(index);
            } else {
                //验证一次
                new ChangeVerifyApi(null).doPost(new ModelCallBack<User>() {
                    @Override
                    public void callBack(User user) {
                        SApplication.getInstance().login(user, false);
                    }
                });
                toast("您还没有店铺，请先添加店铺");
            }
        }
    }

    private void showFragment(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        boolean isShow = false;
        // Every fragment in the manager is cast to MainFragment, so this activity must add no
        // other fragment type.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                MainFragment fragment = (MainFragment) fragments.get(i);
                if (fragment != null) {
                    // Fragments left from a different user id are removed; the current user's
                    // fragments are shown or hidden by their main index.
                    if (fragment.getUid().equals(Cache.getMeId())) {
                        if (fragment.getMainIndex() == index) {
                            ft.show(fragment);
                            isShow = true;
                        } else {
                            ft.hide(fragment);
                        }
                    } else {
                        ft.remove(fragment);
                    }
                }
            }
        }

        // A fragment is created only when none for this index and user exists, so each tab keeps
        // one instance that is later shown or hidden rather than rebuilt.
        if (!isShow) {
            MainFragment fragment = null;
            switch (index) {
                case 0:
                    fragment = new HomeFragment(index);
                    break;
                case 1:
                    fragment = new OrderFragment(index);
                    break;
                case 2:
                    fragment = new MsgFragment(index);
                    break;
                case 3:
                    fragment = new InfoFragment(index);
                    break;
            }
            ft.add(R.id.fragmentContainer, fragment);
        }

        ft.commit();
    }

    public void showShops(boolean all) {
        this.all = all;
        // The adapter's row count depends on all, so it is refreshed before the drawer opens.
        shopsAdapter.notifyDataSetChanged();
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    private List<Shop> getShops() {
        return Cache.getShops();
    }

    @Override
    public void dealPush(Message message) {
        Shop shop = Cache.getDefaultShop();
        int totalUnreadNum = 0;
        if (shop != null) {
            totalUnreadNum = Cache.getTotalUnreadNum(shop.getShopId());
        }

        updateUnreadNum(totalUnreadNum);
    }

    public void updateUnreadNum(int num) {
        // Counts above 99 are capped in the text, for example 150 shows "99+"; zero or less hides
        // the badge.
        if (num > 0) {
            viewShow(msgNumTv);
            if (num > 99) {
                setText(msgNumTv, "99+");
            } else {
                setText(msgNumTv, num);
            }
        } else {
            viewHidden(msgNumTv);
        }
    }

    public void newVersion() {
        VersionInfo version = Cache.getVersion();
        if (version != null && version.getVersionCode() > MobileUtils.getVersionCode()) {
            viewShow(myNumTv);
        } else {
            viewHidden(myNumTv);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == OrderFragment.REQUEST_CODE_SCAN) {
                String qr = data.getStringExtra("qrcode");
                Pattern pattern = Pattern.compile("[h][t][t][p][s]?[:][/]{2}[a-zA-Z_.0-9/\\-?=&]+");
                Matcher matcher = pattern.matcher(qr);
                if (matcher.find()) {
                    String url = qr.substring(matcher.start(), matcher.end());
                    logI("url:" + url);
                    SIntent.web(getThisActivity(), url, "");
                }
            }
        }
    }

    /**
     * Rows are built from Cache.getShops on every call, so they follow the cache rather than a
     * list held by the adapter.
     */
    private class ShopsAdapter extends CoreBaseAdapter {
        @Override
        public int getCount() {
            List<Shop> shops = getShops();
            int count = shops == null ? 0 : shops.size();
            // For example, 3 shops give 3 rows, or 4 when the "all shops" row is included.
            return count + (all ? 1 : 0);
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
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflate(R.layout.shops_item);
                vh = new ViewHolder();

                vh.shopNameTv = findTextViewById(convertView, R.id.shopNameTv);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            DefaultShop defaultShop = Cache.getDefaultShop1();
            if (all && position == 0) {
                setText(vh.shopNameTv, "全部店铺");

                // The "all shops" row is highlighted only when manageAll is 1.
                if (defaultShop.getManageAll() == 1) {
                    itemChoose(vh.shopNameTv);
                } else {
                    itemNoChoose(vh.shopNameTv);
                }
            } else {
                Shop shop = getShops().get(all ? (position - 1) : position);
                setText(vh.shopNameTv, shop.getShopName());

                // While all shops are managed, no single shop row is highlighted; otherwise the
                // row whose shop id matches the default shop's id is highlighted.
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
            }

            return convertView;
        }

        private void itemChoose(TextView tv) {
            tv.setTextColor(Color.parseColor("#ffd100"));
            tv.setBackgroundResource(R.drawable.bg_shop_choose);
        }

        private void itemNoChoose(TextView tv) {
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        @Override
        public Context getContext() {
            return getThisActivity();
        }
    }

    /**
     * Caches the row's name view in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView shopNameTv;

    }
}
