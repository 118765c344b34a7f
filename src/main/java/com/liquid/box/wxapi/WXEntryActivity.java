package com.liquid.box.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ad.waterfall.FileProviderConfig;
import ad.waterfall.UserInfo;
import ad.waterfall.WeixinShare;

/**
 * The activity that the WeChat SDK calls back (the package's wxapi.WXEntryActivity) with the
 * answer to a SendAuth sent by the login dialog or a withdrawal. An accepted answer's code goes to
 * the account: the login dialog's (FileProviderConfig.pendingWeChatAction "login_weChat") logs in with
 * WeChat, unless the user is a tourist; a tourist, and a withdrawal without an open id, get the
 * WeChat account bound to the current one.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeixinShare(this).getApi().handleIntent(getIntent(), this);
        // The activity has no view. It finishes right after handing the intent to the SDK.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an accepted SendAuth answer is used. A cancel, a denial or any other response only
        // clears the pending action below.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            // A tourist is never logged in here, even from the login dialog. The code binds WeChat
            // instead.
            if ("login_weChat".equals(FileProviderConfig.pendingWeChatAction) && !UserInfo.getInstance().isTourist()) {
                UserInfo.getInstance().loginWithWeChat(code);
            } else {
                UserInfo.getInstance().bindWeChatForTourist(code);
            }
        }
        // Cleared after every answer, so a later answer is not routed by a stale action.
        FileProviderConfig.pendingWeChatAction = "";
    }
}
