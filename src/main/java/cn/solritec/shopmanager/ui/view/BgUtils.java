/*
 * Static helper class whose setImageView takes a view, mid, url and default image but whose body
 * does nothing.
 */
package cn.solritec.shopmanager.ui.view;

import android.widget.ImageView;

public class BgUtils {

	public static void setImageView(ImageView iv, String mid, String url,
			int defaultImage) {
	}
}
