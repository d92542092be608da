/*
 * Searches stored conversations as the user types. Each text change, and each return to the
 * screen, reruns a database query, replaces the shared conversations list and redraws the adapter.
 * The query is limited to the default shop and matches the typed text anywhere inside toName. The
 * same conversations field is what the adapter draws and what a row click reads, so a clicked
 * position indexes the list currently shown. A clicked conversation is stored in Cache before the
 * chat screen opens, and that cache is the only thing handed over to it here.
 */
package cn.solritec.shopmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.DateUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索会话: lists the default shop's stored conversations whose shown name contains the typed text.
 * An empty box shows no rows; a row opens its chat.
 */
public class SearchConversationActivity extends BaseActivity {

    @ViewInject(R.id.nameEt)
    private EditText nameEt;
    @ViewInject(R.id.cancelBt)
    private TextView cancelBt;
    @ViewInject(R.id.lv)
    private ListView lv;

    /**
     * Only search() assigns this field, and it stays null until the first search, which runs in
     * onResume after onCreate.
     */
    private List<Conversation> conversations;
    private ConversationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_conversation_act);

        adapter = new ConversationAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation is cached first because msgDetail receives only the activity.
                Cache.cacheClickedConversation(conversations.get(position));
                SIntent.msgDetail(getThisActivity());
            }
        });

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every keystroke and does a full query each time. Clearing the box
                // gives an empty list and so an empty screen.
                search(s.toString());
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
    protected void onResume() {
        super.onResume();
        // Back from a chat: its unread count and last message may have changed.
        search(nameEt.getText().toString());
    }

    @OnClick(R.id.cancelBt)
    private void clickCancel(View view) {
        inputHidden(nameEt);
        finish();
    }

    private void search(String text) {
        // The new list is assigned before notifyDataSetChanged so that the adapter's count and
        // rows come from the same result.
        conversations = findConversations(text);
        adapter.notifyDataSetChanged();
    }

    /**
     * The default shop's conversations whose shown name (toName) contains text, newest first; an
     * empty list for empty text or without a default shop.
     */
    private List<Conversation> findConversations(String text) {
        List<Conversation> result = new ArrayList<Conversation>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        Shop shop = Cache.getDefaultShop();
        if (shop == null) {
            return result;
        }
        // A database error is logged and the method returns the still-empty list, so the screen
        // shows no rows.
        try {
            DbUtils db = Cache.getDbUitls();
            // For the text "an" the pattern is "%an%", which matches any toName containing "an".
            // The shopId condition keeps other shops' conversations out.
            Selector selector = Selector.from(Conversation.class)
                    .where("shopId", "=", shop.getShopId())
                    .and("toName", "like", "%" + text + "%")
                    .orderBy("addTime", true);
            result.addAll(db.findAll(selector));
        } catch (DbException e) {
            logThrowable(e);
        }
        return result;
    }

    /**
     * Holds one row's child views on the row's tag, so a recycled row skips findViewById.
     */
    private class ViewHandler {
        public ImageView avatarIv;
        public TextView nameTv;
        public TextView contentTv;
        public TextView timeTv;
        public TextView numTv;
        public View bottomLineView;
    }

    private class ConversationAdapter extends CoreBaseAdapter {

        @Override
        public Context getContext() {
            return SearchConversationActivity.this.getThisActivity();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(conversations);
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHandler vh;
            // A recycled view whose tag is not a ViewHandler is inflated fresh instead of being
            // cast.
            if (convertView == null || !(convertView.getTag() instanceof ViewHandler)) {
                convertView = inflate(R.layout.conversation_item);
                vh = new ViewHandler();
                vh.avatarIv = (ImageView) convertView.findViewById(R.id.avatarIv);
                vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                vh.contentTv = findTextViewById(convertView, R.id.contentTv);
                vh.timeTv = findTextViewById(convertView, R.id.timeTv);
                vh.numTv = findTextViewById(convertView, R.id.numTv);
                vh.bottomLineView = convertView.findViewById(R.id.bottomLineView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();
            }

            Conversation c = conversations.get(position);
            BackgroudUtils.setImageView(vh.avatarIv, c.getShowAvatar(), R.drawable.default_avatar);
            setText(vh.nameTv, c.getShowName());
            setText(vh.contentTv, c.getContentFormat());
            // addTime counts seconds, and multiplying by 1000L gives milliseconds as a long:
            // 1,600,000,000 becomes 1,600,000,000,000. A value of zero or below leaves the time
            // blank.
            setText(vh.timeTv, c.getAddTime() > 0 ? DateUtils.getTimestampString(new Date(c.getAddTime() * 1000L)) : "");

            // The unread count is looked up in Cache each time a row is drawn, not taken from the
            // query result.
            int num = Cache.getUnreadNum(c.getShopId(), c.getId());
            if (num <= 0) {
                viewHidden(vh.numTv);
            } else {
                viewShow(vh.numTv);
                // Counts from 1 to 99 print as the number, and 100 or more prints "n+".
                setText(vh.numTv, num < 100 ? String.valueOf(num) : "n+");
            }
            // Visibility is set on every bind because a recycled row keeps the state of the row it
            // last showed.
            setViewVisible(vh.bottomLineView, isLastItem(position));
            return convertView;
        }
    }
}
