package cn.solritec.shopmanager.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.solritec.shopmanager.R;

import com.bravonix.aframe.core.view.HeadListView;

public class RefreshListView extends HeadListView {

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshListView(Context context) {
		super(context);
	}

	@Override
	protected View getHeadView(Context context) {
		// Inflating with a null parent and no attach leaves the header free to be added by the list.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.refresh_listview_head, null, false);
		
		// 转圈动画
		ImageView animIv = (ImageView) headView.findViewById(R.id.loadingIv);
		// The loadingIv background must be an AnimationDrawable. It starts here, so the spinner
		// runs from creation.
		AnimationDrawable animLoading = (AnimationDrawable) animIv.getBackground();
		animLoading.start();

		return headView;
	}
}
