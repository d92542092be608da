/*
 * Login screen offering two routes. The WeChat route waits for weChat to report success, takes one
 * location fix, posts it with WeChatLoginApi and hands the User result to getApiHandler: a user is
 * logged in through SApplication and sent to the main screen, while no user opens registration.
 * Phone login and registration run as screens started for a result; on RESULT_OK the user from
 * Cache.getMe decides between the main screen and a failure toast.
 */
package cn.solritec.shopmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.api.WeChatLoginApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.temp.MLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravonix.aframe.core.open.WeChat;
import com.bravonix.aframe.core.ui.base.CoreBaseActivity;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * <p>
 * 登陆界面.
 */
public class LoginActivity extends CoreBaseActivity {

    /**
     * The request codes tell onActivityResult which started screen returned; both codes lead to
     * the same cached-user check.
     */
    private static final int REQUEST_CODE_PHONE_LOGIN = 0;
    private static final int REQUEST_CODE_REGISTER = 1;

    @ViewInject(R.id.logoLl)
    private LinearLayout logoLl;
    @ViewInject(R.id.wechatLoginIb)
    private Button wechatLoginIb;
    @ViewInject(R.id.phoneLoginIb)
    private Button phoneLoginIb;

    private WeChat weChat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        init();
    }

    private ModelCallBack<User> getApiHandler() {
        return new ModelCallBack<User>() {
            @Override
            public void callBack(User user) {
                if (user != null) {
                    SApplication.getInstance().login(user, true);
                    getMeAfter(user);
                } else {
                    SIntent.register(getThisActivity(), REQUEST_CODE_REGISTER);
                }
            }
        };
    }

    /**
     * Only a non-null user opens the main screen; a null user, from either caller, only shows a
     * toast.
     */
    protected void getMeAfter(User me) {
        if (me != null) {
            SIntent.main(getThisActivity());
        } else {
            toast("登录失败，请稍候再试");
        }
    }

    private void init() {
        initView();

        // weChat is created and registered during onCreate, before the login button can use it.
        initWeChat();
    }

    private void initView() {
        // Places the logo at 230/1280 of the screen height, so 345 px on a 1920 px screen.
        int top = MobileUtils.getScreenHight() * 230 / 1280;

        ViewUtils.setTopMargin(logoLl, top);
    }

    private void initWeChat() {
        weChat = new WeChat();
        weChat.regToWx();
    }

    @OnClick(R.id.wechatLoginIb)
    private void clickWechatLogin(View v) {
        weChat.login(new WeChat.WeChatLogin() {
            @Override
            public void weChatLoginOk() {
                final MLocation mLocation = new MLocation();
                mLocation.start(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Location updates stop when the first fix arrives, and that fix is what
                        // the login request sends.
                        mLocation.stopLoction();

                        new WeChatLoginApi(location).doPost(getApiHandler());
                    }
                });
            }
        });
    }

    @OnClick(R.id.phoneLoginIb)
    private void clickPhoneLogin(View v) {
        SIntent.phoneLogin(getThisActivity(), REQUEST_CODE_PHONE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, such as when the user backs out, leaves this
        // screen open and unchanged.
        if (RESULT_OK == resultCode && (requestCode == REQUEST_CODE_PHONE_LOGIN
                || requestCode == REQUEST_CODE_REGISTER)) {
            getMeAfter(Cache.getMe());
        }
    }

}
