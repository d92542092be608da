/*
 * Logs in by phone number and password. After local checks, clickLogin starts one location
 * request, and the first fix it returns triggers the LoginApi call with that location. A non-null
 * user is passed to the application's login, the result is set to RESULT_OK and the screen closes.
 * A null user leaves the screen open with an error toast.
 */
package cn.solritec.shopmanager.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.api.LoginApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.temp.MLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravonix.aframe.core.ui.base.CoreBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PhoneLoginActivity extends CoreBaseActivity {
    @ViewInject(R.id.phoneEt)
    private EditText phoneEt;

    @ViewInject(R.id.passwordEt)
    private EditText passwordEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_login_act);
    }

    @OnClick(R.id.titleBackIb)
    public void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.loginBt)
    public void clickLogin(View v) {
        final String phone = phoneEt.getText().toString();
        // Rejects an empty field or any text that isPhone cannot parse as a number.
        if (TextUtils.isEmpty(phone) || !isPhone(phone)) {
            toast("请输入正确的手机号");
            return;
        }
        final String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(password)) {
            toast("请输入密码");
            return;
        }

        final MLocation mLocation = new MLocation();
        mLocation.start(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stopped on the first fix so that the login request is sent only once per click.
                mLocation.stopLoction();

                new LoginApi(phone, password, bdLocation).doPost(new ModelCallBack<User>() {
                    @Override
                    public void callBack(User user) {
                        if (user != null) {
                            SApplication.getInstance().login(user, false);
                            toast("登录成功");
                            // RESULT_OK lets the calling activity see in onActivityResult that
                            // login succeeded.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            toast("登录失败，请稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Accepts any text that Long.parseLong can parse, so "12345" passes and "138-0000" fails; the
     * parse error is logged before returning false.
     */
    private boolean isPhone(String phone) {
        boolean is = true;
        try {
            Long.parseLong(phone);
        } catch (Exception e) {
            logThrowable(e);
            is = false;
        }
        return is;
    }
}
