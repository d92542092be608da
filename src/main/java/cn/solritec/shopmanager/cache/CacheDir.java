/*
 * Names the disk cache folders, each resolved through DirUtils.getDiskCacheDir: fixed folders for
 * users, voice, images, orders and shops, and one unread folder per shop id, so counts of
 * different shops never share a directory.
 */
package cn.solritec.shopmanager.cache;

import com.bravonix.aframe.core.uitls.DirUtils;

public class CacheDir extends DirUtils {

	public static String getUserCacheDir() {
		return getDiskCacheDir("/user/");
	}

	public static String getVoiceCacheDir() {
		return getDiskCacheDir("/voice/");
	}

	public static String getImageCacheDir() {
		return getDiskCacheDir("/image/");
	}

	public static String getUnreadCacheDir( String shopId) {
		return getDiskCacheDir("/unread/"+shopId+"/");
	}

	/**
	 * 
	* @Title: getOrderCacheDir 
	* @Description: 订单信息缓存路径
	* @return: String
	 */
	public static String getOrderCacheDir() {
		return getDiskCacheDir("/order/");
	}

	/**
	 * 店铺信息缓存
	 * 
	* @Title: getShopCacheDir 
	* @return: String
	 */
	public static String getShopCacheDir() {
		return getDiskCacheDir("/shop/");
	}

}
