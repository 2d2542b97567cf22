/*
 * Receives WeChat sign-in answers through the SDK: handleIntent, on create or on a new intent,
 * parses the intent and calls onReq or onResp. Every path ends in finish, so the screen never
 * stays open.
 */
package com.rh.match.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rh.match.domain.BC;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers here. A granted sign-in keeps its code in "WX_SP" and tells the screen that
 * asked (BC.WXLOGINFROM: 1 LoginActivity, 2 PhoneLoginActivity), which reads the code back.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BC.We_Chat_APPkey, true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the first one.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other answer, such as a cancelled or denied sign-in, stores nothing and sends no
        // broadcast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SharedPreferences WxSp = getApplicationContext().getSharedPreferences("WX_SP", Context.MODE_PRIVATE);
            // commit writes synchronously, so the code is stored before the broadcast makes the
            // listening screen read it; any other WXLOGINFROM value stores the code but broadcasts
            // nothing.
            WxSp.edit().putString("code", ((SendAuth.Resp) resp).code).commit();
            if (BC.WXLOGINFROM == 1) {
                sendBroadcast(new Intent("authlogin"));
            } else if (BC.WXLOGINFROM == 2) {
                sendBroadcast(new Intent("authloginTwo"));
            }
        }
        finish();
    }
}
