/*
 * Shows the default shop's conversation list. Cached conversations are loaded from the local
 * database first, then fresh ones are requested over HTTP and merged into the same list by id,
 * which is kept sorted newest first. When the last row is drawn, the next page is fetched with the
 * last row's addTime as a cursor: from the database first, then from the network. Push messages
 * are merged while the fragment sits between onResume and onStop. A change of default shop on
 * resume or unhide resets both cursors and reloads. updateList sums the per-conversation unread
 * counts for MainActivity and toggles the empty view.
 */
package cn.solritec.shopmanager.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ConversationApi;
import cn.solritec.shopmanager.api.handler.ModelListCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.DefaultShop;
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
import com.bravonix.aframe.core.uitls.CopyUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MsgFragmentOld extends MainFragment implements PushHandler,
        ShopChangeListener {

    /**
     * Backing list read directly by the adapter, the push handler and the loaders. It is null when
     * the database query fails, so every reader checks for null or empty.
     */
    private List<Conversation> conversations;

    private ConversationAdapter adapter;

    /**
     * True when the last load returned at least one conversation. getView only pages further while
     * it is true, so an empty page stops paging until a refresh or shop switch.
     */
    private boolean hasMore;

    /**
     * Cursor sent with ConversationApi. Null asks for the first page; otherwise it holds the
     * addTime of the oldest row shown.
     */
    private String lastIdTime;

    /**
     * Upper addTime bound for the database page query. Blank means the newest rows.
     */
    private String lastTime;

    @ViewInject(R.id.lv)
    private RefreshListView lv;
    /**
     * Shop whose data is on screen. onResume and onHiddenChanged compare it with the cached
     * default shop to detect a switch.
     */
    private Shop shop;
    /**
     * Set in initNoConversationView, which runs before the adapter is attached, so rows can use it
     * as the first and last row margin.
     */
    private float d10;

    @ViewInject(R.id.noConversationRl)
    private RelativeLayout noConversationRl;
    @ViewInject(R.id.noConversationLl)
    private LinearLayout noConversationLl;
    /**
     * True only between onCreateView and the end of the first onResume, so that resume does not
     * repeat the sort and refresh that creation already triggered.
     */
    private boolean isCreate;

    public MsgFragmentOld(int mainIndex) {
        super(mainIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isCreate = true;

        View contentView = inflate(R.layout.msg_fragment, inflater, container);
        // Recording the shop here means the following onResume sees no switch unless the default
        // shop changed meanwhile.
        shop = Cache.getDefaultShop();

        initNoConversationView();

        adapter = new ConversationAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    Shop shop = Cache.getDefaultShop();
                    // Click positions are offset by one from adapter indexes: conversations[0] is
                    // at position 1. Any lookup failure falls through to the toast.
                    Conversation conversation = conversations.get(position - 1);
                    // The clicked conversation is cached with the current shop id before the
                    // detail screen opens; onResume later copies the cached object back into the
                    // list.
                    conversation.setShopId(shop.getShopId());
                    Cache.cacheClickedConversation(conversation);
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
                // Clearing the cursor makes the request fetch the first page instead of the page
                // after the last row.
                lastIdTime = null;
                getConversationFromHttp();
            }
        });

        // Paired with removeListener in onDestroy.
        ShopChangeListenerManager.getInstance().addListener(this);

        conversations = getConversationsFromDb();
        // Cached rows decide the empty view before the network answers.
        hasMore = conversations != null && conversations.size() > 0;
        if (hasMore) { // db有缓存数据时，隐藏显示
            viewHidden(noConversationRl);
        } else {
            viewShow(noConversationRl);
        }

        // The header stays visible until showList calls onRefreshComplete.
        lv.showHeader();
        getConversationFromHttp();

        return contentView;
    }

    private void initNoConversationView() {

        Resources res = getResources();
        d10 = res.getDimension(R.dimen.d10);
        float d87 = res.getDimension(R.dimen.d87);
        float d78 = res.getDimension(R.dimen.d78);
        float d98 = res.getDimension(R.dimen.d98);

        // Vertical space left after the status bar and the three fixed dimensions is split 20/80
        // above the empty-state block. For example, sh 1920, sbh 60, d87 130, d78 117, d98 147
        // leaves 1466; 1466 * 0.2 + 117 = 410.2, cast to 410.
        float sh = MobileUtils.getScreenHight();
        float sbh = MobileUtils.getStatusBarHeight(getActivity());

        final float scale = 0.2F;
        int topMargin = (int) ((sh - sbh - d87 - d78 - d98) * scale + d78);

        ViewUtils.setTopMargin(noConversationLl, topMargin);

    }

    private void getConversationFromHttp() {

        // Without a default shop nothing is requested, and showList is not reached.
        Shop shop = Cache.getDefaultShop();

        if (shop != null) {
            ConversationApi api = new ConversationApi(shop.getShopId(), lastIdTime);
            api.doPost(new ModelListCallBack<Conversation>() {
                @Override
                public void callBack(List<Conversation> ms) {
                    // isDb false makes showList also write each returned conversation to the
                    // database.
                    showList(false, ms);
                }
            });
        }
    }

    /**
     * Merges ms into conversations by id. A matching entry is updated through CopyUtils.copy and
     * stays in place; unmatched ones are appended. Null or empty ms sets hasMore false and skips
     * the merge, but the list is still sorted, redrawn and the refresh header closed.
     */
    private void showList(boolean isDb, List<Conversation> ms) {

        MsgFragmentOld.this.hasMore = ms != null && ms.size() > 0;

        DbUtils db = Cache.getDbUitls();
        if (MsgFragmentOld.this.hasMore) {

            if (conversations == null) {
                conversations = new ArrayList<Conversation>();
            }

            boolean has = false;
            List<Conversation> csNew = new ArrayList<Conversation>();// 新增的消息
            for (int i = 0; i < ms.size(); i++) {
                Conversation newConversation = ms.get(i);
                if (!isDb) {
                    // Only network rows are stored, since rows read from the database are already
                    // there. Storage failures are only printed and the merge continues.
                    try {
                        db.replace(newConversation);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                for (int j = 0; j < conversations.size(); j++) {

                    Conversation oldConversation = conversations.get(j);

                    if (oldConversation.getId().equals(newConversation.getId())) {
                        CopyUtils.copy(oldConversation, newConversation);
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    csNew.add(newConversation);
                }
                // Reset so each item of ms is matched on its own.
                has = false;

            }
            // New entries are appended after the scan, so the inner loop only compares against
            // entries that existed before this batch.
            conversations.addAll(csNew);
        }
        sortList();
        updateList();

        MsgFragmentOld.this.lv.onRefreshComplete();

    }

    /**
     * 消息每条显示的内容
     */
    public String getContent(Conversation c) {

        // Maps the message type to the preview line. An empty type and any unlisted type get the
        // same placeholder, and "text" shows the raw content.
        String content = "";

        String msgType = c.getMsgType();

        if (TextUtils.isEmpty(msgType)) {
            content = "[这种类型臣妾不知道啊~]";
        } else if (msgType.equals("text")) {
            content = c.getContent();
        } else if (msgType.equals("image")) {
            content = "[图片]";
        } else if (msgType.equals("voice")) {
            content = "[语音]";
        } else if (msgType.equals("video")) {
            content = "[小视频]";
        } else if (msgType.equals("order")) {
            content = "八公宠物：订单状态更新";
        } else {
            content = "[这种类型臣妾不知道啊~]";
        }

        return content;
    }

    /**
     * Reads at most 20 conversations of the current shop, newest first by addTime, limited to
     * those older than lastTime when it is set. Any exception, including one from a missing
     * default shop, yields null, which callers treat as no data.
     */
    private List<Conversation> getConversationsFromDb() {

        try {

            Shop shop = Cache.getDefaultShop();
            DbUtils db = Cache.getDbUitls();

            Selector selector = Selector.from(Conversation.class)//
                    .where("shopId", "=", shop.getShopId());

            if (TextUtils.isNotBlank(lastTime)) {
                selector.and("addTime", "<", lastTime);
            }

            selector.limit(20)//
                    .orderBy("addTime", true);

            return db.findAll(selector);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Row view holder stored as the row's tag so recycled rows skip findViewById.
     */
    class ViewHandler {
        public RoundedImageView avatarIv;
        public TextView nameTv;
        public TextView timeTv;
        public TextView contentTv;
        public TextView numTv;
        public View bottomLineView;
        public View topLineView;
    }

    /**
     * Counts come straight from conversations, giving 0 rows while it is null.
     */
    private class ConversationAdapter extends CoreBaseAdapter {

        @Override
        public int getCount() {
            return conversations == null ? 0 : conversations.size();
        }

        @Override
        public Context getContext() {
            return getActivity();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHandler vh;

            if (convertView == null) {// 初始化

                convertView = inflate(R.layout.conversation_item);

                vh = new ViewHandler();
                vh.avatarIv = (RoundedImageView) convertView.findViewById(R.id.avatarIv);
                vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                vh.contentTv = findTextViewById(convertView, R.id.contentTv);
                vh.timeTv = findTextViewById(convertView, R.id.timeTv);
                vh.numTv = findTextViewById(convertView, R.id.numTv);

                vh.bottomLineView=convertView.findViewById(R.id.bottomLineView);
                vh.topLineView=convertView.findViewById(R.id.topLineView);

                convertView.setTag(vh);

            } else {
                vh = (ViewHandler) convertView.getTag();
            }

            Conversation conversation = conversations.get(position);

            String showAvatar = conversation.getShowAvatar();
            BackgroudUtils.setImageView(vh.avatarIv, showAvatar, R.drawable.default_avatar);
            setText(vh.nameTv, conversation.getShowName());
            setText(vh.contentTv, getContent(conversation));
            // addTime is in seconds; the 1000L factor turns it into milliseconds in long
            // arithmetic.
            setText(vh.timeTv, DateUtils.getTimestampString(new Date(conversation.getAddTime() * 1000L)));

            Shop shop = Cache.getDefaultShop();
            // A count of 0 or less hides the badge, 1 to 99 shows the number, and 100 or more
            // shows "n+"; for example, 150 gives "n+".
            int num=Cache.getUnreadNum(shop.getShopId(), conversation.getId());
            if(num<=0){
                viewHidden(vh.numTv);
            }else {

                viewShow(vh.numTv);
                if(num<100){
                    setText(vh.numTv,num);
                }else {
                    setText(vh.numTv,"n+");
                }
            }



        // Only the first row gets the d10 gap above its top line; recycled rows are reset to 0.
        if(position==0){
            ViewUtils.setTopMargin(vh.topLineView,(int)d10);
        }else {
            ViewUtils.setTopMargin(vh.topLineView,0);
        }


            // Binding the last row drives paging. Each page redraws the list, so this repeats
            // until a load returns nothing and hasMore turns false.
            if (isLastItem(position)) {// 显示加载更多，当上边没有的时候，去本地数据库请求，本地没有再去网络请求

                ViewUtils.setBottomMargin(vh.bottomLineView, (int) d10);
                viewShow(vh.bottomLineView);

                if (hasMore) {
                    // The last row's addTime, which is the oldest shown since the list is sorted
                    // newest first, becomes the cursor of the next local page and of the next
                    // network request.
                    lastIdTime = conversation.getAddTime() + "";
                    lastTime = lastIdTime;

                    // Local rows are tried first with isDb true; only when none are older does the
                    // same cursor go to the network.
                    List<Conversation> cs = getConversationsFromDb();
                    if (cs != null && cs.size() > 0) {
                        showList(true, cs);
                    } else {
                        getConversationFromHttp();
                    }
                }

            } else {
                viewHidden(vh.bottomLineView);
                ViewUtils.setBottomMargin(vh.bottomLineView, 0);
            }

            return convertView;
        }
    }

    /**
     * Orders conversations by addTime descending: with lhs 100 and rhs 200, compare returns 100,
     * so rhs comes first.
     */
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

        // Push messages reach dealPush only until onStop removes this handler.
        PushHandlerManager.getInstance().addPushHandler(this);

        Shop ds = Cache.getDefaultShop();

        // A switched shop discards all paging state and data, and reloads as in onCreateView.
        if (ds != null && (shop == null || !ds.getShopId().equals(shop.getShopId()))) {// 切换后的店铺不一致时，全部数据要重新获取

            shop = ds;

            lastTime = null;
            lastIdTime = null;
            conversations = getConversationsFromDb();
            adapter.notifyDataSetChanged();
            hasMore = conversations != null && conversations.size() > 0;
            if (hasMore) { // db有缓存数据时，隐藏显示
                viewHidden(noConversationRl);
            } else {
                viewShow(noConversationRl);
            }

            lv.showHeader();
            getConversationFromHttp();
        } else {
            // 返回时 更新列表数据
            Conversation clickedConversation = Cache.getClickedConversation();
            // Returning from the detail screen: the cached clicked conversation is copied into the
            // list entry with the same id, so read state and last message show without a reload.
            if (conversations != null && clickedConversation != null) {
                for (int i = 0; i < conversations.size(); i++) {
                    Conversation conversation = conversations.get(i);
                    if (conversation.getId().equals(clickedConversation.getId())) {
                        CopyUtils.copy(conversation, clickedConversation);
                        break;
                    }
                }
            }
        }

        // Later resumes re-sort and recount unread messages; the first one is skipped because
        // creation already started loading.
        if (!isCreate) {
            sortList();
            updateList();
        }

        isCreate = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        PushHandlerManager.getInstance().removePushHandler(this);
    }

    @Override
    public void initShops() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShopChangeListenerManager.getInstance().removeListener(this);
    }

    /**
     * Merges one pushed message into the list. The conversation is looked up in the database by
     * dialog id; when the lookup throws or finds nothing, a new one is built from the message and
     * stored. Matching list entries are updated and saved, otherwise the conversation is appended,
     * and the list is re-sorted and redrawn.
     */
    @Override
    public void dealPush(Message message) {

        String cid = message.getDialogId();

        if (conversations == null) {
            conversations = new ArrayList<Conversation>();
        }

        Conversation c;
        boolean contains = false;
        Conversation conversation;
        DbUtils db = Cache.getDbUitls();
        try {
            c = db.findById(Conversation.class, cid);
        } catch (DbException e) {

            c = new Conversation(message);
            try {
                db.replace(c);
            } catch (DbException e1) {
            }
        }
        // 本地库中没有该会话时，由推送消息新建
        if (c == null) {
            c = new Conversation(message);
            try {
                db.replace(c);
            } catch (DbException e1) {
            }
        }

        // No break, so every list entry with this id is updated and stored.
        for (int i = 0; i < conversations.size(); i++) {
            conversation = conversations.get(i);
            if (conversation != null && conversation.getId().equals(cid)) {
                contains = true;
                CopyUtils.copy(conversation, c);
                try {
                    db.replace(conversation);
                } catch (DbException e1) {
                }
            }
        }

        if (!contains) {
            conversations.add(c);
        }
        sortList();
        updateList();

    }

    /**
     * The empty view opens the shop chooser only when the default shop record reports hasMore
     * equal to 1.
     */
    @OnClick(R.id.noConversationRl)
    private void clickShops(View view) {
        DefaultShop defaultShop = Cache.getDefaultShop1();
        if (defaultShop != null && defaultShop.getHasMore() == 1) {
            ((MainActivity) getActivity()).showShops(false);
        }
    }

    /**
     * Totals unread counts over all listed conversations of the default shop for the activity
     * badge, and shows the empty view when the list is null or empty, in which case the total is
     * 0.
     */
    private void updateList() {
        if (adapter != null) {
            int num = 0;
            if (CollectionUtils.isNotBlank(conversations)) {
                Shop defaultShop = Cache.getDefaultShop();
                for (Conversation c : conversations) {
                    String id = c.getId();
                    num += Cache.getUnreadNum(defaultShop.getShopId(), id);
                }
                viewHidden(noConversationRl);
            } else {
                viewShow(noConversationRl);
            }
            // When the fragment is detached, the badge update is skipped but the adapter is still
            // notified.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).updateUnreadNum(num);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.searchRl)
    private void clickSearch(View view) {
        SIntent.searchConversation(getActivity());
    }

    /**
     * Runs the same shop-switch reload as onResume when the fragment becomes visible. It does not
     * copy back the clicked conversation.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Shop ds = Cache.getDefaultShop();
            if (ds != null && (shop == null || !ds.getShopId().equals(MsgFragmentOld.this.shop.getShopId()))) {// 切换后的店铺不一致时，全部数据要重新获取
                shop = ds;
                lastTime = null;
                lastIdTime = null;
                conversations = getConversationsFromDb();
                adapter.notifyDataSetChanged();
                hasMore = conversations != null && conversations.size() > 0;
                if (hasMore) { // db有缓存数据时，隐藏显示
                    viewHidden(noConversationRl);
                } else {
                    viewShow(noConversationRl);
                }
                lv.showHeader();
                getConversationFromHttp();
            }
        }
    }
}
