/*
 * Shows withdraw records as plain text rows in a ListView. onCreate wires an ArrayAdapter to rows
 * and calls loadRecords, which posts the user's yid. The success callback hands the raw JSON
 * string to showRecords, which rebuilds rows and toggles the empty text. rows is shared by the
 * adapter and both callbacks, so it is only changed in place and then followed by
 * notifyDataSetChanged.
 */
package com.belvalix.answer.home.me.withdraw;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.gyf.immersionbar.ImmersionBar;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.waterfall.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's withdraw records: POST behaviors/extract_cash_record {yid}; each of data.list's
 * records {title, time, status} is one row, and an empty list shows the no-record text.
 */
public class CashingRecordActivity extends AppBoxBaseActivity {
    /**
     * The adapter reads this list directly, so it is cleared and refilled, never replaced.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashing_record);
        findViewById(R.id.btn_cashing_record_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = findViewById(R.id.tv_cashing_record_empty);
        // simple_list_item_1 puts each string in a single TextView, so the line break in a row
        // shows as a second line.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.list_cashing_record)).setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        Map<String, String> params = new HashMap<>();
        // The only parameter is the current account's yid from UserInfo.
        params.put("yid", UserInfo.getInstance().getYid());
        RetrofitHttpManager.post("https://api.answer.example/behaviors/extract_cash_record").params(params)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        showRecords(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Log.e("CashingRecordActivity", "records: " + e.getMessage());
                        // On failure the rows already shown stay, and the empty text appears only
                        // when none were loaded before.
                        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void showRecords(String result) {
        // Cleared first, so a parse failure or a code other than 1 leaves an empty list and shows
        // the empty text.
        rows.clear();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            // Rows are added only for code 1 with a data.list array; a missing data object gives a
            // null list and no rows.
            if (json.optInt("code") == 1 && list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject record = list.getJSONObject(i);
                    // Example: title A, status 2 and time T give "A    2" with T on the next line;
                    // optString turns missing keys into empty text.
                    rows.add(record.optString("title") + "    " + record.optString("status") + "\n" + record.optString("time"));
                }
            }
        } catch (Exception e) {
            // An entry that is not an object makes getJSONObject throw, which ends the loop and
            // keeps the rows added so far.
            Log.e("CashingRecordActivity", "records: " + e.getMessage());
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageId() {
        return "p_cashing_record";
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.setting_title_bg).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }
}
