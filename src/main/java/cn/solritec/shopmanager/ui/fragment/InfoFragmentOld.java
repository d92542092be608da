/*
 * Shows the user page inside a WebView instead of native views. onCreateView configures the
 * WebView, attaches a progress-bar handler and a link interceptor, copies the cached login cookies
 * into the WebView cookie store, and then loads the page. synCookies must run before loadUrl so
 * the first request already carries the session. Every link tapped in the page is diverted, either
 * to the app logout or to a separate web screen.
 */
package cn.solritec.shopmanager.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.cache.Cache;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class InfoFragmentOld extends MainFragment {

	public InfoFragmentOld(int mainIndex) {
		super(mainIndex);
	}

	@ViewInject(R.id.pb)
	private ProgressBar pb;

	@ViewInject(R.id.wv)
	private WebView wv;

	private WebSettings webSettings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflate(R.layout.info_fragment, inflater, container);

		webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new myWebViewClient());

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The bar hides at 100 and shows again at the first report below 100, so each new
				// page load brings it back.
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
		};
		wv.setWebChromeClient(wvcc);

		synCookies();

		wv.loadUrl("http://www.shop.example/user/?app=1");

		return contentView;
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL keeps the embedded view on its first page; the logout
			// link ends the app session, and any other link opens in a new web screen with an
			// empty title.
			if (url.startsWith("http://www.shop.example/index.php?m=passport&o=index&a=logout")) {
				SApplication.getInstance().logout();
			} else {
				SIntent.web(getActivity(), url, "");
			}
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	private void synCookies() {
		List<Cookie> cookies = Cache.getCookies();
		// A null or empty cookie list leaves the WebView store untouched.
		if (cookies != null && cookies.size() > 0) {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Existing session cookies are dropped before the cached ones are written, and null
			// entries are skipped; each cookie is stored as a plain name=value pair for the site
			// root, without its path or expiry.
			cookieManager.removeSessionCookie();
			for (Cookie cookie : cookies) {
				if (cookie != null) {
					cookieManager.setCookie("http://www.shop.example", cookie.getName() + "=" + cookie.getValue());
				}
			}
			// sync flushes the cookie writes so that the loadUrl that follows can send them.
			CookieSyncManager.getInstance().sync();
		}
	}
}
