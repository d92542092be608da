/*
 * Shows the cached VersionInfo and downloads its APK, then hands the file to the system installer.
 * The APK path comes from the MD5 of the download URL under the cache directory, so a file already
 * downloaded for the same URL is installed directly without downloading again. A download writes
 * to a ".temp" file and is renamed only on success, so a partial file never makes apkFile exist.
 * The button label switches between download, percentage progress and install. The isDownload flag
 * blocks a second download while one runs, and onDestroy pauses a running download.
 */
package cn.solritec.shopmanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.cache.CacheDir;
import cn.solritec.shopmanager.model.VersionInfo;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.uitls.Md5Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class NewVersionActivity extends BaseActivity {
    @ViewInject(R.id.browerTv)
    private TextView browerTv;

    @ViewInject(R.id.versionTv)
    private TextView versionTv;

    @ViewInject(R.id.sizeTv)
    private TextView sizeTv;

    @ViewInject(R.id.pbLl)
    private LinearLayout pbLl;

    @ViewInject(R.id.pbIv)
    private ImageView pbIv;

    @ViewInject(R.id.installBt)
    private Button installBt;


    private VersionInfo version;

    private String target;
    private String tempTarget;
    private File apkFile;

    private HttpHandler<File> downloadHandler;

    private boolean isDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_version_act);

        browerTv.setText(Html.fromHtml("<u>下载遇到问题？点这里通过浏览器下载。</u>"));

        // The caller must have cached a version first; all of the fields below are derived from
        // it.
        version = Cache.getVersion();
        setText(versionTv, "版本号：v" + version.getVersion());
        setText(sizeTv, "大小：" + version.getSize() + "M");

        target = getDownloadPath(version.getUrl());
        tempTarget = target + ".temp";
        apkFile = new File(target);
        if (apkFile.exists()) {
            setText(installBt, "安装");
        } else {
            setText(installBt, "下载");
        }
    }

    @OnClick(R.id.installBt)
    private void clickDownload(View v) {
        if (apkFile.exists()) {
            install();
        } else {
            showDownloadPanel();
        }
    }

    private void showDownloadPanel() {
        // Clicks during a running download are ignored; the flag is cleared on both success and
        // failure.
        if (!isDownload) {
            isDownload = true;
            downloadHandler = new HttpUtils().download(version.getUrl(), tempTarget, true, false, new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // The percentage uses whole numbers: 3 MB of 12 MB gives 3 * 100 / 12 = 25%.
                    setText(installBt, (int) (current * 100 / total) + "%");
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    File file = new File(tempTarget);
                    // The rename produces the file that apkFile points to; if it fails, the user
                    // gets an error toast and the button reverts to download.
                    if (!file.renameTo(new File(target))) {
                        toast("下载失败，请稍候再试");
                        setText(installBt, "下载");
                    } else {
                        install();
                    }
                    isDownload = false;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    toast("下载失败，请稍候再试");
                    setText(installBt, "下载");
                    isDownload = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadHandler != null) {
            downloadHandler.pause();
        }
    }

    protected void install() {
        setText(installBt, "安装");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private String getDownloadPath(String url) {
        return CacheDir.getDateCacheDir() + Md5Utils.MD5(url) + ".apk";
    }

    @OnClick(R.id.browerTv)
    private void clickBrower(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The browser route uses the same URL as the in-app download and does not touch the cached
        // file.
        intent.setData(Uri.parse(version.getUrl()));
        startActivity(intent);
    }

    @OnClick(R.id.backIv)
    private void clickBack(View v) {
        finish();
    }
}
