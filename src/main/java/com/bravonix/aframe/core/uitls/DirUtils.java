package com.bravonix.aframe.core.uitls;

import com.bravonix.aframe.core.CoreApplication;

import java.io.File;

/**
 * Folders under the application's cache folder; each is made when asked for.
 */
public class DirUtils {

    public static String getDiskCacheDir(String sub) {
        File dir = new File(CoreApplication.getApplication().getCacheDir(), sub);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDateCacheDir() {
        return getDiskCacheDir("/data/");
    }
}
