/*
 * Activity that only inherits WeixinCallBackActivity's behaviour and adds no members of its own.
 */
package cn.solritec.shopmanager.wxapi;

import com.bravonix.aframe.core.ui.base.WeixinCallBackActivity;

public class WXEntryActivity extends WeixinCallBackActivity {

}
