/*
 * Sends an invitation SMS to the mobile number the user types, and shows the outcome in a result
 * panel. The click handler first locks the button and the number field and shows the shared
 * loading dialog. Only then does it start the request. Each server callback unlocks both inputs
 * and reveals the panel, setting its text, colour and icon for success or failure. It then
 * dismisses the dialog.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.SMSConnectionManager;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 邀请同行页面
 * 两个状态：发送成功 和 未成功
 */

public class InviteFriendsActivity extends BaseActivity {

    /**
     * Hidden until the first request answers. After that it stays visible, and each later answer
     * overwrites its text, colour and icon.
     */
    private View resultLayout;
    private TextView resultText;
    private ImageView resultIcon;
    private TextView mobileTextView;
    private Button inviteBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        ActionbarUtil.init(this, 3);
        ActionbarUtil.setTitle(this, "邀请同行");

        resultLayout = findViewById(R.id.result_layout);
        resultText = (TextView) findViewById(R.id.result_text);
        resultIcon = (ImageView) findViewById(R.id.icon);

        mobileTextView = (TextView) findViewById(R.id.mobile_edittext);
        inviteBtn = (Button) findViewById(R.id.invite_btn);

        resultLayout.setVisibility(View.GONE);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs stay disabled until a callback runs, so a second tap cannot start
                // another request while one is in flight.
                inviteBtn.setEnabled(false);
                mobileTextView.setEnabled(false);
                mLoadingDialog.show();
                // The number is taken exactly as typed. An empty field is still sent, as an empty
                // send_mobile value.
                String mobile = mobileTextView.getText().toString();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("send_mobile", mobile);
                SMSConnectionManager.sendInviteSMS(params, new CartierConnectionManager.HttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        Log.i("log_ren", "send invite sms success");
                        resultLayout.setVisibility(View.VISIBLE);
                        resultText.setText("发送成功");
                        resultText.setTextColor(getResources().getColor(R.color.gray_green));
                        resultIcon.setImageResource(R.drawable.car_net_success);
                        inviteBtn.setEnabled(true);
                        mobileTextView.setEnabled(true);
                        // Guarded by isShowing so that a dialog already closed is not dismissed
                        // again.
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        Log.i("log_ren", "send invite sms failed: " + jsonObject.toString());
                        resultLayout.setVisibility(View.VISIBLE);
                        resultText.setText("发送失败，请稍后尝试");
                        resultText.setTextColor(getResources().getColor(R.color.warm_red));
                        resultIcon.setImageResource(R.drawable.car_net_failed);
                        // Failure restores the inputs just as success does, so the user can retry
                        // with the same number or a corrected one.
                        inviteBtn.setEnabled(true);
                        mobileTextView.setEnabled(true);
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }
}
