// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// BitmapDisplayConfig: the display settings BitmapUtils passes to
// BitmapLoadCallBack.onLoadCompleted. The app sets none, so this holder has no settings.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
