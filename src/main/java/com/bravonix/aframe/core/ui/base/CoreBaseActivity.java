/*
 * Base activity that locks each screen to portrait when it is created, registers the instance with
 * the ActivityManager singleton, and injects annotated views whenever a layout resource is set.
 * The other methods are thin shortcuts: the shared BitmapUtils from CoreCache, inflation, text
 * through TextUtils, visibility switching, xUtils logging, short toasts, and showing or hiding the
 * soft keyboard through the InputMethodManager from ManagerUitls.
 */
package com.bravonix.aframe.core.ui.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

public class CoreBaseActivity extends Activity {

    protected BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // ActivityManager records whatever getThisActivity() returns, so a subclass that overrides
        // that method changes which object gets registered.
        ActivityManager.getInstance().addActivity(getThisActivity());
    }

    public Activity getThisActivity() {
        return this;
    }

    public View inflate(int resId) {
        // With a null root, the layout's top-level layout_* attributes are not applied until the
        // view is added to a parent.
        return getLayoutInflater().inflate(resId, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after super.setContentView so that the annotated views already exist;
        // setting content with a View instead of a layout id does not go through this override.
        ViewUtils.inject(this);
    }

    public void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    public void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }

    public void viewToggle(View view) {
        // Any state other than VISIBLE, whether INVISIBLE or GONE, turns the view VISIBLE, and a
        // VISIBLE view becomes GONE.
        setViewVisible(view, view.getVisibility() != View.VISIBLE);
    }

    public void viewHidden(View view) {
        setViewVisible(view, false);
    }

    public void viewShow(View view) {
        setViewVisible(view, true);
    }

    public void setViewVisible(View view, boolean isShow) {
        // Hiding uses GONE, so the view also gives up its layout space.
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
        // A null EditText is ignored rather than passed to the input manager, and inputShow does
        // the same.
        if (et != null) {
            InputMethodManager imm = getInputMethodManager();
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
