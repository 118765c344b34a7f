/*
 * Shows a form for withdrawing a cash amount to WeChat, then submits it. The static launchers pack
 * the amount, tips, clause and verification lists into Intent extras. onCreate reads those extras
 * into fields before initViews uses them to fill in the amount, balance, tips and clause, and to
 * decide which of the name and ID card rows are shown and editable. A submit checks the fields,
 * then either starts WeChat authorization when no open id is stored, or posts the request and
 * handles the JSON reply. Two shared flags, canSubmit and submitting, stop a second submit from
 * starting while one is still being handled.
 */
package com.belvalix.answer.home.me.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.belvalix.answer.home.HomeActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import ad.waterfall.AnswerPageRouter;
import ad.waterfall.Logger;
import ad.waterfall.StringUtils;
import com.gyf.immersionbar.ImmersionBar;
import ad.waterfall.UserInfo;
import ad.waterfall.TongdunInfoCallBack;
import ad.waterfall.StatParams;
import ad.waterfall.EventReporter;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.ToastUtils2;
import ad.waterfall.WeixinShare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields read from extras stay as readExtras left them, and are read both by initViews and by the
 * submit path.
 */
public class WxWithdrawActivity extends AppBoxBaseActivity {
    TextView withdrawMoneyView;
    TextView totalMoneyView;
    EditText nameEdit;
    EditText idCardEdit;

    TextView tipsView;
    TextView clauseView;

    private String cash;
    private String withdrawTips;
    private String clause;
    private String clauseUrl;
    /**
     * getStringArrayListExtra yields null when an extra is absent, so every later check tests
     * these two lists for null before calling contains.
     */
    protected ArrayList<String> needVerify;
    protected ArrayList<String> canEdit;

    /**
     * Sets only cash and tips. All other extras take the defaults in readExtras: isNormal true,
     * type 0, no fields to verify or edit.
     */
    public static void enterWithdrawActivity(Activity activity,String withdrawMoney,String withdrawTips){
        Intent intent = new Intent(activity, WxWithdrawActivity.class);
        Logger.log("WxWithdrawActivity","withdrawMoney="+withdrawMoney);
        intent.putExtra("cash", withdrawMoney);
        intent.putExtra("withdraw_tips", withdrawTips);
        activity.startActivity(intent);
    }

    /**
     * The double is turned into text by concatenation, so 10 arrives as "10.0" and 0.3 as "0.3".
     * That text is later shown and posted as the amount unchanged. No "type" extra is set, so
     * withdrawType stays 0.
     */
    public static void startWithDrawActivity(Context context,double withdrawMoney, String from, String withdraw_type,String withdrawTips,
                                                    ArrayList<String> canEditList, ArrayList<String> needVerify,
                                                    String message,String clause,String clauseUrl,String extractId,boolean isNormal) {
        Intent intent = new Intent(context, WxWithdrawActivity.class);
        setFrom(intent, from, null);
        intent.putExtra("cash", withdrawMoney+"");
        intent.putExtra("withdraw_type", withdraw_type);
        intent.putExtra("withdraw_tips",withdrawTips);
        intent.putExtra("can_edit",canEditList);
        intent.putExtra("need_verify",needVerify);
        intent.putExtra("reject_desc",message);
        intent.putExtra("clause",clause);
        intent.putExtra("clause_url",clauseUrl);
        intent.putExtra("isNormal",isNormal);
        intent.putExtra("extract_id",extractId);
        context.startActivity(intent);
    }
    /**
     * Same extras as the overload above, plus "type". A value of 1 makes initViews show the
     * balance from ybBalance instead of the total money.
     */
    public static void startWithDrawActivity(Context context,double withdrawMoney, String from, String withdraw_type,String withdrawTips,
                                                    ArrayList<String> canEditList, ArrayList<String> needVerify,
                                                    String message,String clause,String clauseUrl,String extractId,boolean isNormal,int type) {
        Intent intent = new Intent(context, WxWithdrawActivity.class);
        setFrom(intent, from, null);
        intent.putExtra("cash", withdrawMoney+"");
        intent.putExtra("withdraw_type", withdraw_type);
        intent.putExtra("withdraw_tips",withdrawTips);
        intent.putExtra("can_edit",canEditList);
        intent.putExtra("need_verify",needVerify);
        intent.putExtra("reject_desc",message);
        intent.putExtra("clause",clause);
        intent.putExtra("clause_url",clauseUrl);
        intent.putExtra("isNormal",isNormal);
        intent.putExtra("extract_id",extractId);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_wx);
        // readExtras has to run before initViews, because initViews reads cash, tips, clause and
        // both lists from the fields it fills.
        readExtras();
        initViews();
        setClickListeners();
    }

    private void readExtras(){
        if (getIntent() == null) return;
        cash = getIntent().getStringExtra("cash");
        withdrawTips = getIntent().getStringExtra("withdraw_tips");
        withdraw_type = getIntent().getStringExtra("withdraw_type");
        rejectDesc = getIntent().getStringExtra("reject_desc");
        needVerify = getIntent().getStringArrayListExtra("need_verify");
        canEdit = getIntent().getStringArrayListExtra("can_edit");
        clause = getIntent().getStringExtra("clause");
        clauseUrl = getIntent().getStringExtra("clause_url");
        // Defaults to true when the extra is absent, which selects the UserInfo total money as the
        // balance shown.
        isNormal= getIntent().getBooleanExtra("isNormal",true);
        extractId = getIntent().getStringExtra("extract_id");
        withdrawType = getIntent().getIntExtra("type",0);
    }

    private void setClickListeners(){
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before requestWithdraw runs, so a fast second tap does
                // nothing. Each early return in requestWithdraw sets it back to true.
                if(canSubmit){
                    canSubmit = false;
                    requestWithdraw();
                }
            }
        });
    }
    /**
     * canSubmit gates the button taps. submitting marks a network request in flight and is cleared
     * only in the callback's error or result handler.
     */
    protected boolean canSubmit = true;
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    private void requestWithdraw(){
        // Checks run in order: a required name, then a required ID card, then any reject_desc. A
        // field counts as required only when need_verify lists its key. A non-empty reject_desc
        // blocks every submit and shows its own text.
        if(StringUtils.isEmpty(nameEdit.getText().toString())&& needVerify != null && needVerify.contains("real_name")){
            canSubmit = true;
            ToastUtils2.show(this, "请输入姓名", Toast.LENGTH_LONG);
            return;
        }else if(needVerify != null && needVerify.contains("id_card") && StringUtils.isEmpty(idCardEdit.getText().toString())){
            canSubmit = true;
            ToastUtils2.show(this, "请输入身份证号", Toast.LENGTH_LONG);
            return;
        }else if(!TextUtils.isEmpty(rejectDesc)){
            canSubmit = true;
            Toast.makeText(BaseApplication.getContext(), rejectDesc, Toast.LENGTH_LONG).show();
            return;
        }

        // The pre-submit event uses the amount text on screen, not the cash field.
        statistics("u_click_withdraw_pre", "wx", withdrawMoneyView.getText().toString(), "", "", false, mFrom);

        String weixinId = UserInfo.getInstance().getWechatOpenId();
        Logger.log("WxWithdrawActivity","weixinId="+weixinId);
        // With no stored open id, nothing is posted on this tap. An authorization request with the
        // user-info scope and a time-stamped state is sent instead. canSubmit is reset first so
        // the user can tap again after authorizing. A false return gets a retry toast, and an
        // exception gets an install prompt.
        if(TextUtils.isEmpty(weixinId)){
            try{
                canSubmit = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                boolean b = new WeixinShare(this).getApi().sendReq(req);
                if(!b){
                    Toast.makeText(this, "启动微信失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    statistics("u_click_withdraw_result", "wx", withdrawMoneyView.getText().toString(), "启动微信失败，请稍后再试", "", false, mFrom);
                }
            }catch(Exception e){
                statistics("u_click_withdraw_result", "wx", withdrawMoneyView.getText().toString(), "请安装微信后再提现", "", false, mFrom);
                Toast.makeText(this, "请安装微信后再提现", Toast.LENGTH_SHORT).show();
            }
            return;
        }else if(!TextUtils.isEmpty(withdrawMoneyView.getText().toString()) && !submitting.get()){
            HashMap map = new HashMap();
            map.put("type", "type_withdraw_to_weixin");
            map.put("yid", UserInfo.getInstance().getYid());
            map.put("amount", withdrawMoneyView.getText().toString());
            map.put("wechat_open_id", weixinId);
            // Both fields are sent even when their rows are hidden, so a hidden field goes out as
            // whatever text it holds, often empty.
            map.put("real_name", nameEdit.getText().toString()+"");
            map.put("id_card", idCardEdit.getText().toString()+"");
            map.put("extract_type",""+ UserInfo.getInstance().getExtractType());
            map.put("extract_id",extractId);
            map.put("black_box", HomeActivity.black_box);
            // Set before the post, so a second entry is skipped until a callback clears the flag.
            submitting.set(true);

            // Logs only the amount; the request map holds the name and ID card number.
            Logger.log("WxWithdrawActivity","amount="+withdrawMoneyView.getText().toString());
            RetrofitHttpManager.post("https://api.answer.example/behaviors/extract_cash").params(map).execute(new TongdunInfoCallBack() {
                @Override
                public void onSuccess(Object result) {

                    // The callback hands back an Object, which is cast to String here as the raw
                    // response body.
                    handleWithdrawResult((String)result);
                }

                @Override
                public void onError(ApiException e) {
                    Logger.log("WxWithdrawActivity","toWithDraw onError e="+e.getMessage());
                    // Both flags are reset so the button works again. The exception message goes
                    // into the result event.
                    submitting.set(false);
                    canSubmit = true;
                    ToastUtils2.show(BaseApplication.getContext(), "请检查网络是否异常", Toast.LENGTH_LONG);
                    statistics("u_click_withdraw_result", "wx", withdrawMoneyView.getText().toString(), e.getMessage(), "", false, mFrom);
                }
                public void handleWithdrawResult(String data){
                    Logger.log("WxWithdrawActivity","toWithDraw onSuccess result="+data);
                    // The flags are reset before parsing, so any reply re-enables the button, even
                    // one that is empty or not valid JSON.
                    submitting.set(false);
                    canSubmit = true;
                    // An empty body ends here with no toast and no event.
                    if(!TextUtils.isEmpty(data)){
                        try {
                            JSONObject jsonObject = new JSONObject(data);

                            // optInt returns 0 when "code" is missing, so such a reply takes the
                            // failure branch.
                            final int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            JSONObject json = jsonObject.optJSONObject("data");

                            // Either code 1 or -9999 goes down the success path. Without a "data"
                            // object there is no entity, so the activity finishes at once without
                            // a dialog.
                            if(code == 1 || code == -9999){
                                UserInfo.getInstance().refreshUserInfo();
                                final WithdrawSuccessEntity entity = json == null ? null : new Gson().fromJson(json.toString(), WithdrawSuccessEntity.class);
                                if (entity != null) {
                                    // When the dialog is dismissed, an event is reported with the
                                    // entity's cash_num, and a page is opened. Extract type
                                    // "dl_task_extract" opens the task page and any other type
                                    // opens the answer page. Then the activity finishes.
                                    UpdateDialogs.showWithdrawSuccessDialog(WxWithdrawActivity.this, entity).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (entity != null){
                                                String cash = entity.getCash_num()+"";
                                                HashMap<String, String> notificationMaps = new HashMap<>();
                                                notificationMaps.put("money", cash);
                                                EventReporter.reportEvent("u_click_withdraw_success_dialog", notificationMaps);
                                            }
                                            if("dl_task_extract".equals(UserInfo.getInstance().getExtractType())){
                                                AnswerPageRouter.openPage("key_task_page_new");
                                            }else {
                                                AnswerPageRouter.openPage("key_answer_page");
                                            }
                                            finish();

                                        }
                                    });
                                }else{
                                    finish();
                                }
                                // The success event is sent right after the dialog is shown,
                                // without waiting for it to be dismissed.
                                statistics("u_click_withdraw_result", "wx", withdrawMoneyView.getText().toString(), message, code+"", true, mFrom);
                            }else{
                            // On any other code, the server message is both recorded in the event
                            // and shown as a toast through the application context.
                            statistics("u_click_withdraw_result", "wx", withdrawMoneyView.getText().toString(), message, code+"", false, mFrom);
                                Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON. The event carries a fixed
                            // parse-error text and an empty code.
                            submitting.set(false);
                            canSubmit = true;
                            statistics("u_click_withdraw_result", "wx", withdrawMoneyView.getText().toString(), "json paser error", "", false, mFrom);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }


    /**
     * Builds the base parameters from StatParams, then adds the withdraw_* keys. status is sent as
     * "true" or "false". Any exception is caught, so a reporting failure never interrupts the
     * withdrawal flow.
     */
    public void statistics(String event,String type,String money,String error,String code,boolean status,String from){
        try {
            HashMap map = StatParams.buildParams(null, null, null, null, null);
            map.put("withdraw_money", money);
            map.put("withdraw_error", error);
            map.put("withdraw_type", type);
            map.put("withdraw_success", status + "");
            map.put("withdraw_from",from);
            map.put("withdraw_code",code);
            EventReporter.reportEvent(event, map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private String rejectDesc;
    private String extractId;
    private boolean isNormal = true;
    /**
     * This holds the "withdraw_type" string extra. withdrawType below holds the separate integer
     * "type" extra.
     */
    public String withdraw_type = "";
    private int withdrawType = 0;
    private void initViews(){
        withdrawMoneyView = findViewById(R.id.tv_withdraw_money);
        totalMoneyView = findViewById(R.id.tv_total_money);
        nameEdit = findViewById(R.id.account_name_text);
        idCardEdit = findViewById(R.id.et_id_card_text);
        tipsView = findViewById(R.id.tv_tips_withdraw);
        clauseView = findViewById(R.id.tv_tips_withdraw_clause);

        // The balance shown comes from the UserInfo instance when isNormal is true, and from the
        // static UserInfo.totalValue otherwise.
        if (isNormal){
            totalMoneyView.setText(UserInfo.getInstance().getTotalMoney() + "元");
        }else {

            totalMoneyView.setText(UserInfo.totalValue + "元");

        }
        // Type 1 overrides both sources. ybBalance is divided by 10000 and truncated to two
        // decimals: 123456 gives 12.3456, which becomes "12.34元", and 5 gives 0.0005, which
        // becomes "0.00元".
        if(withdrawType == 1){
            double v = UserInfo.getInstance().ybBalance / 10000.0;
            BigDecimal b   =   BigDecimal.valueOf(v).setScale(2,   RoundingMode.DOWN);
            totalMoneyView.setText(b + "元");
        }


        // This text is the amount posted on submit, so whatever the cash extra carried is what
        // gets sent.
        withdrawMoneyView.setText(cash);
        if(TextUtils.isEmpty(withdrawTips)){
            tipsView.setVisibility(View.GONE);
        }else{
            // Tips and clause are rendered as HTML. An empty value hides its view.
            tipsView.setText(Html.fromHtml(withdrawTips));
        }
        Logger.print("");
        if(TextUtils.isEmpty(clause)){
            clauseView.setVisibility(View.GONE);
        }else{
            clauseView.setText(Html.fromHtml(clause));
            clauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the clause opens clauseUrl in the in-app web view, whatever its
                    // value.
                    X5WebViewActivity.startWebViewActivity(WxWithdrawActivity.this, clauseUrl, null);
                }
            });
        }
        // A null or empty need_verify list hides both rows. Otherwise each row is shown only when
        // its key is listed, and is prefilled from UserInfo when a stored value exists.
        if(needVerify == null || needVerify.size() == 0){
            findViewById(R.id.item_name).setVisibility(View.GONE);
            findViewById(R.id.item_id_card).setVisibility(View.GONE);
        }else{
            if(needVerify.contains("real_name")){
                if(!TextUtils.isEmpty(UserInfo.getInstance().getRealName())){
                    this.nameEdit.setText(UserInfo.getInstance().getRealName());
                }
                findViewById(R.id.item_name).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.item_name).setVisibility(View.GONE);
            }

            if(needVerify.contains("id_card")){
                findViewById(R.id.item_id_card).setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(UserInfo.getInstance().getIdCard())){
                    this.idCardEdit.setText(UserInfo.getInstance().getIdCard());
                }
            }else{
                findViewById(R.id.item_id_card).setVisibility(View.GONE);
            }
        }
        // A null or empty can_edit list disables both fields. Otherwise only the listed keys stay
        // editable, so a prefilled row that is not listed shows the stored value but can't be
        // changed.
        if(canEdit == null || canEdit.size() == 0){
            idCardEdit.setEnabled(false);
            nameEdit.setEnabled(false);
        }else{
            if(canEdit.contains("real_name")){
                nameEdit.setEnabled(true);
            }else{
                nameEdit.setEnabled(false);
            }

            if(canEdit.contains("id_card")){
                idCardEdit.setEnabled(true);
            }else{
                idCardEdit.setEnabled(false);
            }
        }
        // The first field that is both visible and editable gets focus and the keyboard, with the
        // name checked before the ID card. If neither qualifies, the keyboard is kept hidden.
        if(nameEdit.isEnabled() && findViewById(R.id.item_name).getVisibility() == View.VISIBLE){
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }else if(idCardEdit.isEnabled() && findViewById(R.id.item_id_card).getVisibility() == View.VISIBLE){
            idCardEdit.setFocusable(true);
            idCardEdit.setFocusableInTouchMode(true);
            idCardEdit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void initImmersionBar() {
        // Colors the bars with the settings title color and uses dark status bar icons.
        // fitsSystemWindows keeps the layout out from under the status bar.
        ImmersionBar.with(this)
                .barColor(R.color.setting_title_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public String getPageId() {
        // A fixed page identifier handed to the base activity.
        return "p_withdraw_wx";
    }
}
