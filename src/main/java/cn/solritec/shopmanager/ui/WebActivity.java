/*
 * Hosts one in-app browser page whose address and title arrive as intent extras, adding an app=1
 * query parameter to each address it loads and copying cached login cookies into the WebView
 * before each such load. onCreate sets up the WebView, then runs synCookies and loadUrl. Later
 * navigations pass through myWebViewClient, which hands tel: and sms: links to other apps or
 * rewrites the address, resyncs cookies and loads it itself. The url field holds the last address
 * loaded this way and is shared by cookie syncing, WeChat sharing and clipboard copying. File
 * picks requested by the page wait in mUploadMessage until onActivityResult delivers them.
 */
package cn.solritec.shopmanager.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.ShopApi;
import cn.solritec.shopmanager.api.UserInfoApi;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.DefaultShop;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.open.WeChat;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.ManagerUitls;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

public class WebActivity extends BaseActivity {
	@ViewInject(R.id.wv)
	private WebView wv;
	@ViewInject(R.id.pb)
	private ProgressBar pb;

	/**
	 * Address of the page as this activity last loaded it, with app=1 added after the first load.
	 * synCookies matches cookies against this field, so it must be assigned before that call.
	 */
	private String url;

	@ViewInject(R.id.titleTv)
	private TextView titleTv;// 标题控件
	private WebSettings webSettings;

	@ViewInject(R.id.shareLl)
	private LinearLayout shareLl;

	// ---------------------------选择文件-----------------------------
	private final static int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Pending WebView callback for a file pick. Whichever openFileChooser overload the WebView
	 * invokes stores it here, and onActivityResult completes and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_act);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setText(titleTv, title);
		url = intent.getStringExtra("url");

		webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new myWebViewClient());
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// At 100 the bar is hidden. Any lower value shows it again if an earlier page hid
				// it, so each new navigation shows progress.
				if (newProgress == 100) {
					viewHidden(pb);
				} else {
					if (pb.getVisibility() == View.GONE) {
						viewShow(pb);
					}
					pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title replaces the intent title, and WeChat sharing reads this
				// text, so shares use the page title once it is known.
				titleTv.setText(title);
			}

			// 选择文件
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// These overloads carry no @Override because the WebView calls them by name. Each
				// stores its callback for onActivityResult and opens a chooser for openable
				// content with request code FILECHOOSER_RESULTCODE.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			// 选择文件（任意类型）
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// This two-argument form accepts any MIME type; the other two limit the picker to
				// images whatever acceptType says.
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}


			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		};
		wv.setWebChromeClient(wvcc);
		// Cookies are synced for the intent address as given, and app=1 is appended only for the
		// actual load. appendParam calls contains on url directly, so the intent must carry a url
		// extra.
		synCookies();
		url = appendParam(url, "app=1");
		wv.loadUrl(url);
	}

	/**
	 * 处理私信分享的链接
	 */
	private boolean dealChat(final String uid, final String shopId, String cid) {
		// Returns true when the link was handled here: either a toast because uid is the current
		// user, or a background thread started for a shop that is both owned and the current
		// default shop. Every other case, and any exception, returns false.
		try {
			List<Shop> shops = Cache.getShops();
			if (CollectionUtils.isNotBlank(shops)) {
				for (Shop shop : shops) {// 如果当前拥有这家店铺
					if (shop.getShopId().equals(shopId)) {
						if (Cache.getMeId().equals(uid)) {// 不能跟自己聊天
							toast("不能跟自己的店铺聊天！！");
							return true;
						}
						DefaultShop defaultShop = Cache.getDefaultShop1();
						if (defaultShop != null && defaultShop.getShop() != null && defaultShop.getShop().getShopId().equals(shopId)) {
							// Shop and user are read from the cache and fetched over the network
							// only on a miss, off the main thread; the failure toast is posted
							// back through runOnUiThread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Shop shop = Cache.getShop(shopId);
									if (shop == null) {// 如果没获取到店铺
										shop = new ShopApi(shopId).getShop();
										Cache.cacheShop(shop);
									}
									User user = Cache.getUser(uid);
									if (user == null) {// 如果对方不在缓存里面
										user = new UserInfoApi(uid).getUser();
										Cache.cacheUser(user);
									}
									if (user != null && shop != null) {// 如果都获取到信息了
										Conversation conversation = new Conversation();
										Cache.cacheClickedConversation(conversation);// 在缓存里面记录点击的会话
										SIntent.msgDetail(getThisActivity());
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												toast("获取信息失败，请稍候再试");
											}
										});
									}
								}
							}).start();
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 点击返回按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.backIb)
	public void clickBack(View view) {
		finish();
	}

	private void synCookies() {
		// Nothing changes when the cache holds no cookies. Otherwise session cookies are cleared
		// and each cached cookie is copied as name=value when its domain matches the url host; a
		// secure cookie is copied only for https. app=1 is then always set as a cookie, and sync
		// flushes the store.
		List<Cookie> cookies = Cache.getCookies();
		if (cookies != null && cookies.size() > 0) {
			CookieSyncManager.createInstance(getThisActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			Uri target = url == null ? null : Uri.parse(url);
			String host = target == null ? null : target.getHost();
			boolean https = target != null && "https".equalsIgnoreCase(target.getScheme());
			for (Cookie cookie : cookies) {
				if (cookie != null && domainMatches(host, cookie.getDomain()) && (!cookie.isSecure() || https)) {
					cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
				}
			}
			cookieManager.setCookie(url, "app=1");
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Matches hosts ignoring case and one leading dot. shop.example.com matches .example.com and
	 * example.com but not ample.com, because a suffix must follow a dot. Null arguments, or a
	 * domain left empty after the dot is removed, never match.
	 */
	private boolean domainMatches(String host, String domain) {
		if (host == null || domain == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		domain = domain.toLowerCase(Locale.US);
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		return domain.length() > 0 && (host.equals(domain) || host.endsWith("." + domain));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through WebView history first and closes the activity only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A chooser result that arrives with no pending callback is ignored.
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing result intent still completes the request, with null.
			// The callback is then cleared so a stale one is never reused.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from navigating on its own. The bare site root is
			// swallowed with no load, and the two order-list addresses also open the main screen.
			// tel: and sms: go to other apps, and every other address, dialog ones included, is
			// reloaded here through dealElse with app=1. An exception is logged, and false lets
			// the WebView load the address itself.
			try {
				logI("url:" + url);
				if (url.equals("http://www.shop-portal.example/") || url.equals("http://www.shop-portal.example")) {
					return true;
				} else if (url.equals("http://www.shop-portal.example/order/orderlist/")
						|| url.equals("http://www.shop-portal.example/order/fosterlist/")) {
					return dealOrder(url);
				} else if (url.contains("-dialog-") || url.startsWith("http://www.shop-portal.example/user/dialog/")) {
					return dealElse(view, url);
				} else if (url.startsWith("tel:")) {
					return dealTel(view, url);
				} else if (url.startsWith("sms:")) {
					return dealSMS(view, url);
				} else {
					return dealElse(view, url);
				}
			} catch (Exception e) {
				logThrowable(e);
			}
			return false;
		}

		private boolean dealOrder(String url) {
			// Opens the main screen with argument 1 and still loads the order page in this
			// WebView.
			SIntent.main(getThisActivity(), 1);
			return dealMain(url);
		}

		private boolean dealMain(String url) {
			String realUrl = appendParam(url, "app=1");
			// The field is updated before synCookies because that method reads the field, not this
			// parameter.
			WebActivity.this.url = realUrl;
			synCookies();
			wv.loadUrl(realUrl);
			return true;
		}

		private boolean dealTel(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(intent);
			return true;
		}

		private boolean dealSMS(WebView view, String url) {
			// The number is the text between sms: and the first ?, and the body is everything
			// after the first body= to the end, URL-decoded. For example, sms:123?body=hi%20you
			// gives number 123 and body "hi you". Without body= the body is empty.
			int i = url.indexOf("?");
			String number = url.substring("sms:".length(), i < 0 ? url.length() : i);
			i = url.indexOf("body=");
			String body = i < 0 ? "" : url.substring(i + "body=".length());
			body = URLDecoder.decode(body);
			Intent smsintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
			smsintent.putExtra("sms_body", body);
			startActivity(smsintent);
			return true;
		}

		private boolean dealElse(WebView view, String url) {
			String realUrl = appendParam(url, "app=1");
			WebActivity.this.url = realUrl;
			synCookies();
			wv.loadUrl(realUrl);
			return true;
		}
	}

	private String appendParam(String url, String param) {
		if (!url.contains("&") && !url.contains("=")) {
			if (url.contains("?")) {
				return url + param;
			} else {
				return url + "?" + param;
			}
		}
		if (url.endsWith("&")) {
			return url + param;
		}
		return url + "&" + param;
	}
	
	

	@OnClick(R.id.shareIb)
	private void clickShareIb(View v) {
		// Shows or hides the share panel; each share action below hides it again.
		viewToggle(shareLl);
	}

	@OnClick(R.id.wechatLl)
	private void clickWechat(View v) {
		viewHidden(shareLl);
		shareWechat(false);
	}
	
	@OnClick(R.id.wechatMomentLl)
	private void clickWechatMoment(View v) {
		viewHidden(shareLl);
		shareWechat(true);
	}
	
	private void shareWechat(boolean isMoment) {
		WeChat weChat = new WeChat();
		// Shares the current url, which includes app=1, with the header title and an empty
		// description; isMoment picks Moments over a chat.
		weChat.shareWeb(url, titleTv.getText().toString(), "", R.drawable.icon_share_logo, isMoment);
	}
	
	@SuppressWarnings("deprecation")
	@OnClick(R.id.copyLl)
	private void clickCopy(View v) {
		// Copies the current url through the deprecated text-only ClipboardManager, hence the
		// warning suppression.
		ClipboardManager cm = ManagerUitls.getClipboardManager();
		toast("已经复制到剪切板");
		cm.setText(url);
		viewHidden(shareLl);
	}
}
