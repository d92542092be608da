/*
 * Feedback screen: the text typed into feedbackEt is posted through FeedBackApi, and whether the
 * request succeeds or fails, submit shows submitRl and closes the screen two seconds later. Empty
 * input only shows a toast and sends nothing.
 */
package cn.solritec.shopmanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.api.FeedBackApi;
import cn.solritec.shopmanager.ui.base.BaseActivity;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * <p>
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.feedbackEt)
    private EditText feedbackEt;
    @ViewInject(R.id.submitRl)
    private RelativeLayout submitRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_act);
    }

    @OnClick(R.id.iv_back)
    private void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.submitTv)
    private void clickSubmit(View v) {
        String feedback = feedbackEt.getText().toString();
        if (TextUtils.isEmpty(feedback)) {
            toast("写点什么吧!");
        } else {
            inputHidden(feedbackEt);
            // Both callbacks call submit, so a failed request ends the screen exactly as a
            // successful one does, and neither the response body nor the error is read.
            new FeedBackApi(feedback).doPost(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    submit();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    submit();
                }
            });
        }
    }

    private void submit() {
        viewShow(submitRl);
        // The two-second wait runs on a separate thread so that the UI thread keeps drawing
        // submitRl meanwhile. An interrupt only prints the stack trace and then finishes at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // finish is posted back to the UI thread instead of being called from the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
