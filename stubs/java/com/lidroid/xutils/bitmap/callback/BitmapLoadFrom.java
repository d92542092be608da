// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// BitmapLoadFrom: where BitmapUtils found a bitmap: the memory cache, the disk cache, or the
// URI itself (network, file or content provider).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
