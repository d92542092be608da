/*
 * Base fragment with view injection on inflate plus helpers for text, visibility, logging and
 * toasts. inflate returns an unattached view and ViewUtils.inject binds this fragment's annotated
 * fields to it, so injected fields are usable only after inflate has run.
 */
package com.bravonix.aframe.core.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * Fragment twin of CoreBaseActivity: a layout inflated through inflate gets view injection.
 */
public class CoreBaseFragment extends Fragment {

    public View inflate(int resId, LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view = inflater.inflate(resId, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    public void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    public void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }

    public void viewToggle(View view) {
        // A view that is INVISIBLE counts as hidden and gets shown.
        setViewVisible(view, view.getVisibility() != View.VISIBLE);
    }

    public void viewHidden(View view) {
        setViewVisible(view, false);
    }

    public void viewShow(View view) {
        setViewVisible(view, true);
    }

    public void setViewVisible(View view, boolean isShow) {
        // Hiding always uses GONE, so the view gives up its space rather than leaving a gap.
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void logI(String msg) {
        LogUtils.i(msg);
    }

    public void logThrowable(Throwable tr) {
        LogUtils.w(tr);
    }

    public void toast(String text) {
        // getActivity() is null while the fragment is detached, for instance when a request
        // answers after the user has left; the toast is then dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
