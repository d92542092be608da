/*
 * Static helpers that build an Intent for each screen and start it. Some put extras the target
 * screen reads ("item", "shop_init", "url", "title"). Others start the screen for a result, which
 * comes back to the caller's onActivityResult under the given request code. Methods taking an
 * Activity start the screen in the caller's task, while main and web also take any Context. Plain
 * launches with no extras and no result go through act.
 */
package cn.solritec.shopmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solritec.shopmanager.ui.CaptureActivity;
import cn.solritec.shopmanager.ui.FeedBackActivity;
import cn.solritec.shopmanager.ui.LoginActivity;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.MsgActivity;
import cn.solritec.shopmanager.ui.NewVersionActivity;
import cn.solritec.shopmanager.ui.PhoneLoginActivity;
import cn.solritec.shopmanager.ui.RegisterActivity;
import cn.solritec.shopmanager.ui.SearchConversationActivity;
import cn.solritec.shopmanager.ui.SearchOrderActivity;
import cn.solritec.shopmanager.ui.SelectDefaultShopActivity;
import cn.solritec.shopmanager.ui.WebActivity;

/**
 * Opens the app's screens.
 */
public class SIntent {

	/**
	 * Opens the home tab (item 0).
	 */
	public static void main(Context ctx) {
		main(ctx, 0);
	}

	/**
	 * item is the bottom tab to show: 0 home, 1 orders, 2 messages, 3 info.
	 */
	public static void main(Context ctx, int item) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("item", item);
		// NEW_TASK with CLEAR_TASK ends every screen of the task before MainActivity starts, so it
		// becomes the task's only screen; NEW_TASK also lets a non-Activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	public static void login(Activity act) {
		act(act, LoginActivity.class);
	}

	public static void phoneLogin(Activity act, int requestCode) {
		// The result comes back to act.onActivityResult under requestCode.
		act.startActivityForResult(new Intent(act, PhoneLoginActivity.class), requestCode);
	}

	public static void register(Activity act, int requestCode) {
		act.startActivityForResult(new Intent(act, RegisterActivity.class), requestCode);
	}

	/**
	 * shopInit: the user must pick a default shop before going on.
	 */
	public static void selectDefaultShop(Activity act, boolean shopInit) {
		Intent intent = new Intent(act, SelectDefaultShopActivity.class);
		// Read by SelectDefaultShopActivity under the key shop_init.
		intent.putExtra("shop_init", shopInit);
		act.startActivity(intent);
	}

	public static void web(Context ctx, String url, String title) {
		Intent intent = new Intent(ctx, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// A non-Activity context, such as the application or a receiver, has no task to join, so
		// Android requires NEW_TASK to start an activity from it.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * The chat screen of Cache.getClickedConversation().
	 */
	public static void msgDetail(Activity act) {
		act(act, MsgActivity.class);
	}

	public static void searchOrder(Activity act) {
		act(act, SearchOrderActivity.class);
	}

	/**
	 * The scanner answers with the code's text in extra "qrcode".
	 */
	public static void scan(Activity act, int requestCode) {
		// The caller reads the scanned text from the "qrcode" extra in its onActivityResult, under
		// requestCode.
		act.startActivityForResult(new Intent(act, CaptureActivity.class), requestCode);
	}

	public static void feedback(Activity act) {
		act(act, FeedBackActivity.class);
	}

	public static void newVersion(Activity act) {
		act(act, NewVersionActivity.class);
	}

	public static void searchConversation(Activity act) {
		act(act, SearchConversationActivity.class);
	}

	/**
	 * Starts actClass with no extras and no result; the screens above that need nothing more share
	 * it.
	 */
	public static void act(Activity act, Class<?> actClass) {
		act.startActivity(new Intent(act, actClass));
	}
}
