/*
 * Base for list adapters: subclasses supply the Context and the usual BaseAdapter members, and row
 * code uses these helpers to inflate layouts, cast views and set text, with text going through
 * TextUtils so null shows as empty.
 */
package com.bravonix.aframe.core.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonix.aframe.core.uitls.TextUtils;

/**
 * List adapter with the helpers its rows use; subclasses give the context they inflate in.
 */
public abstract class CoreBaseAdapter extends BaseAdapter {

    public abstract Context getContext();

    /**
     * For an empty adapter getCount() - 1 is -1, so no real position matches.
     */
    public boolean isLastItem(int position) {
        return position == getCount() - 1;
    }

    public View inflate(int resId) {
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        return LayoutInflater.from(getContext()).inflate(resId, null);
    }

    public TextView findTextViewById(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    public LinearLayout findLinearLayoutById(View view, int id) {
        return (LinearLayout) view.findViewById(id);
    }

    public void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    public void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }
}
