package com.brinorix.happyearn.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 分享和授权都需要在包名下处理回调
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
