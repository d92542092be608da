package cn.solritec.shopmanager.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ConversationApi;
import cn.solritec.shopmanager.api.handler.ModelListCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.push.PushHandler;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.temp.ShopChangeListener;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.view.RefreshListView;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.DateUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.HeadListView;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MsgFragment extends MainFragment implements PushHandler, ShopChangeListener {

    public MsgFragment(int mainIndex) {
        super(mainIndex);
    }

    public MsgFragment() {
    }

    @ViewInject(R.id.lv)
    private RefreshListView lv;
    private ConversationAdapter adapter;
    private Shop shop;
    private List<Conversation> conversations;
    private float d10;
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(R.layout.msg_fragment, inflater, container);
        d10 = getResources().getDimension(R.dimen.d10);

        ShopChangeListenerManager.getInstance().addListener(this);

        adapter = new ConversationAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Conversation c = conversations.get(position - 1);
                    Cache.cacheClickedConversation(c);
                    SIntent.msgDetail(getActivity());
                } catch (Exception e) {
                    toast("获取失败！请稍候再试！");
                    logThrowable(e);
                }
            }
        });

        lv.setonRefreshListener(new HeadListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getConversationFromHttp(null);
            }
        });

        initShops();
        return view;
    }

    class ViewHandler {
        public RoundedImageView avatarIv;
        public TextView nameTv;
        public TextView timeTv;
        public TextView contentTv;
        public TextView numTv;
        public View bottomLineView;
        public View topLineView;
    }

    private class ConversationAdapter extends CoreBaseAdapter {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            int size = CollectionUtils.size(conversations);
            return size > 0 ? size : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = CollectionUtils.size(conversations);
            ViewHandler vh = null;
            if (size <= 0) {

                convertView = inflate(R.layout.row_no_conversation);
                LinearLayout noConversationLl = findLinearLayoutById(convertView, R.id.noConversationLl);

                Resources res = getResources();
                float d87 = res.getDimension(R.dimen.d87);
                float d78 = res.getDimension(R.dimen.d78);
                float d98 = res.getDimension(R.dimen.d98);

                int topMargin = (int) ((MobileUtils.getScreenHight() - MobileUtils.getStatusBarHeight(getActivity()) - d87
                        - d78 - d98) * 0.2f + d78);

                ViewUtils.setTopMargin(noConversationLl, topMargin);

            } else {
                if (convertView == null || convertView.findViewById(R.id.nameTv) == null) {
                    convertView = inflate(R.layout.conversation_item);
                    vh = new ViewHandler();
                    vh.avatarIv = (RoundedImageView) convertView.findViewById(R.id.avatarIv);
                    vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                    vh.contentTv = findTextViewById(convertView, R.id.contentTv);
                    vh.timeTv = findTextViewById(convertView, R.id.timeTv);
                    vh.numTv = findTextViewById(convertView, R.id.numTv);
                    vh.bottomLineView = convertView.findViewById(R.id.bottomLineView);
                    vh.topLineView = convertView.findViewById(R.id.topLineView);

                    convertView.setTag(vh);
                } else {
                    vh = (ViewHandler) convertView.getTag();
                }

                Conversation c = conversations.get(position);
                String url = c.getShowAvatar();
                BackgroudUtils.setImageView(vh.avatarIv, url, R.drawable.default_avatar);
                setText(vh.nameTv, c.getShowName());
                setText(vh.contentTv, c.getContentFormat());
                setText(vh.timeTv, DateUtils.getTimestampString(new Date(c.getAddTime() * 1000L)));

                int num = Cache.getUnreadNum(Cache.getDefaultShop().getShopId(), c.getId());
                if (num <= 0) {
                    viewHidden(vh.numTv);
                } else {
                    viewShow(vh.numTv);
                    if (num < 100) {
                        setText(vh.numTv, num);
                    } else {
                        setText(vh.numTv, "n+");
                    }
                }

                if (position == 0) {
                    ViewUtils.setTopMargin(vh.topLineView, (int) d10);
                } else {
                    ViewUtils.setTopMargin(vh.topLineView, 0);
                }

                if (isLastItem(position)) {
                    ViewUtils.setBottomMargin(vh.bottomLineView, (int) d10);
                    viewShow(vh.bottomLineView);

                    // load the next page, from the db first and otherwise from the server
                    if (hasMore) {
                        String lastTime = c.getAddTime() + "";
                        List<Conversation> ms = getConversationsFromDb(lastTime);
                        if (ms != null && ms.size() > 0) {
                            showList(true, null, lastTime, ms);
                        } else {
                            getConversationFromHttp(lastTime);
                        }
                    }

                } else {
                    viewHidden(vh.bottomLineView);
                    ViewUtils.setBottomMargin(vh.bottomLineView, 0);
                }

            }

            return convertView;
        }

        @Override
        public Context getContext() {
            return getActivity();
        }
    }

    private List<Conversation> getConversationsFromDb(String time) {
        List<Conversation> ms = null;
        try {
            if (shop != null) {
                DbUtils db = Cache.getDbUitls();
                Selector selector = Selector.from(Conversation.class).where("shopId", "=", shop.getShopId());
                if (TextUtils.isNotBlank(time)) {
                    selector.and("addTime", "<", time);
                }
                selector.limit(20).orderBy("addTime", true);
                ms = db.findAll(selector);
            }
        } catch (Exception e) {
            logThrowable(e);
        }

        return ms;
    }

    private void getConversationFromHttp(final String lastTime) {
        if (shop != null) {
            final String shopId = shop.getShopId();
            new ConversationApi(shop.getShopId(), lastTime).doPost(new ModelListCallBack<Conversation>() {
                @Override
                public void callBack(List<Conversation> ms) {
                    showList(false, shopId, lastTime, ms);
                }
            });
        }
    }

    public void showList(boolean bottom, String shopId, String lastTime, List<Conversation> ms) {
        hasMore = CollectionUtils.isNotBlank(ms);
        DbUtils db = Cache.getDbUitls();
        if (hasMore) {
            if (conversations == null) {
                conversations = new ArrayList<Conversation>();
            }

            for (Conversation m : ms) {
                if (TextUtils.isNotBlank(shopId)) {
                    m.setShopId(shopId);
                }
                if (conversations.contains(m)) {
                    conversations.remove(m);
                }
                conversations.add(m);
                if (!bottom) {
                    try {
                        db.replace(m);
                    } catch (DbException e) {
                        logThrowable(e);
                    }
                }
            }

            sortList();
            updateList();
        }

        lv.onRefreshComplete();
    }

    private void updateList() {
        if (adapter != null && shop != null) {
            try {
                if (CollectionUtils.isNotBlank(conversations)) {
                    int num = 0;
                    for (Conversation c : conversations) {
                        num += Cache.getUnreadNum(shop.getShopId(), c.getId());
                    }
                    logI("---------num:" + num);
                    ((MainActivity) getActivity()).updateUnreadNum(num);
                }
            } catch (Exception e) {
                // wrong!
            }
            adapter.notifyDataSetChanged();
        }
    }

    protected void sortList() {
        if (!CollectionUtils.isEmpty(conversations)) {

            Collections.sort(conversations, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation lhs, Conversation rhs) {
                    return (int) (rhs.getAddTime() - lhs.getAddTime());
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PushHandlerManager.getInstance().addPushHandler(this);
        conversationsBack();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            conversationsBack();
        }
    }

    private void conversationsBack() {
        if (shop != null) {
            Conversation c = Cache.getClickedConversation();
            addConversation(c);
        }
    }

    private void addConversation(Conversation c) {
        try {
            if (shop != null && c != null && c.getShopId().equals(shop.getShopId())) {
                if (conversations == null) {
                    conversations = new ArrayList<Conversation>();
                }
                if (conversations.contains(c)) {
                    conversations.remove(c);
                }
                conversations.add(c);
                sortList();
                updateList();
            }
        } catch (Exception e) {
            // go on.
        }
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
        Shop newShop = Cache.getDefaultShop();
        if (newShop == null) {
            initConversations();
        } else {
            if (shop == null || !shop.getShopId().equals(newShop.getShopId())) {
                this.shop = newShop;
                initConversations();
            }
        }
    }

    private void initConversations() {
        conversations = getConversationsFromDb(null);
        hasMore = CollectionUtils.isNotBlank(conversations);
        getConversationFromHttp(null);
        sortList();
        updateList();
    }

    @Override
    public void dealPush(Message m) {
        String cid = m.getDialogId();
        DbUtils db = Cache.getDbUitls();
        Conversation c = null;
        try {
            c = db.findById(Conversation.class, cid);
        } catch (DbException e1) {
            c = null;
        }
        if (c == null) {
            c = new Conversation(m);
            try {
                db.replace(c);
            } catch (DbException e) {
                // wrong and go on.
            }
        }
        addConversation(c);
    }
}
