/*
 * Registration screen: it checks that both a phone number and a code were typed, then posts them
 * with WeChatRegisterApi. When a user comes back, it signs in through SApplication and finishes
 * with RESULT_OK. When the user is null, the screen stays open and shows an error toast.
 */
package cn.solritec.shopmanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.api.WeChatRegisterApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.model.User;

import com.bravonix.aframe.core.ui.base.CoreBaseActivity;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册界面: binds the WeChat account that just signed in to a phone, with the phone's
 * verification code, then signs in and returns RESULT_OK to LoginActivity.
 */
public class RegisterActivity extends CoreBaseActivity {

    @ViewInject(R.id.phoneEt)
    private EditText phoneEt;

    @ViewInject(R.id.codeEt)
    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_act);
    }

    @OnClick(R.id.titleBackIb)
    private void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.submitBt)
    private void clickSubmit(View v) {
        // Both inputs are trimmed, so a field holding only spaces counts as empty and no request
        // is sent.
        String phone = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return;
        }
        // The answer arrives in callBack, and a null user is treated as a failure whatever its
        // cause.
        new WeChatRegisterApi(phone, code).doPost(new ModelCallBack<User>() {
            @Override
            public void callBack(User user) {
                if (user != null) {
                    SApplication.getInstance().login(user, false);
                    // The result is set before finish() so that the calling activity receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toast("注册失败，请检查手机号和验证码");
                }
            }
        });
    }
}
