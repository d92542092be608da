/*
 * Gives fragment-hosting screens, which use the support-library FragmentActivity, the same base
 * behaviour as the plain activity base: a portrait lock and ActivityManager registration in
 * onCreate, xUtils view injection after each layout-id setContentView, and one-line helpers for
 * images, inflation, text, visibility, logging, toasts and the soft keyboard.
 */
package com.bravonix.aframe.core.ui.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.manager.ActivityManager;
import com.bravonix.aframe.core.uitls.ManagerUitls;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

public class CoreBaseFragmentActivity extends FragmentActivity {

    protected BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The orientation request and the registration both come after super.onCreate, and
        // registration records whatever getThisActivity() returns.
        ActivityManager.getInstance().addActivity(getThisActivity());
    }

    public Activity getThisActivity() {
        return this;
    }

    public View inflate(int resId) {
        // No parent is passed, so the root element's layout parameters are ignored at inflate time
        // and callers must attach the view themselves.
        return getLayoutInflater().inflate(resId, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // ViewUtils.inject needs the inflated hierarchy, so it must follow super.setContentView;
        // the setContentView overloads that take a View do not inject.
        ViewUtils.inject(this);
    }

    public void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    public void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }

    public void viewToggle(View view) {
        // For example, a GONE or INVISIBLE view turns VISIBLE and a VISIBLE one turns GONE, so
        // this toggle never produces INVISIBLE.
        setViewVisible(view, view.getVisibility() != View.VISIBLE);
    }

    public void viewHidden(View view) {
        setViewVisible(view, false);
    }

    public void viewShow(View view) {
        setViewVisible(view, true);
    }

    public void setViewVisible(View view, boolean isShow) {
        // GONE takes the view out of layout, whereas INVISIBLE would keep its space.
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void logI(String msg) {
        LogUtils.i(msg);
    }

    public void logThrowable(Throwable tr) {
        LogUtils.w(tr);
    }

    public void logThrowable(String errorMsg, Throwable tr) {
        LogUtils.w(errorMsg, tr);
    }

    public void toast(String text) {
        Toast.makeText(getThisActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void inputHidden(EditText et) {
        if (et != null) {
            InputMethodManager imm = getInputMethodManager();
            // The window token tells the input manager which window's keyboard to close, and the
            // flag value 0 asks for no special hide behaviour.
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    public void inputShow(EditText et) {
        if (et != null) {
            getInputMethodManager().showSoftInput(et, 0);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return ManagerUitls.getInputMethodManager();
    }
}
