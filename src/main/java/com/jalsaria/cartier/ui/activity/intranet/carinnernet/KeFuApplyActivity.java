/*
 * Lets a buyer or seller either ask for customer-service intervention on an order or ask to cancel
 * it, and writes the request to the order record through AVOSUtils. onCreate reads the order id
 * and any existing error record from the launching intent. The isKefuApply extra then picks which
 * setup method wires the spinner, the texts and the submit button. Both submit paths reject an
 * empty description, set a new order state, fill the error record and save. On success they return
 * the new state to the caller with RESULT_OK and close; if the save fails the screen stays open
 * for another try.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.StyleableRCTextView;
import com.jalsaria.cartier.utils.DateFormatUtil;

import java.util.Date;

/**
 * 申请客服介入
 */

public class KeFuApplyActivity extends BaseActivity {

    private Spinner spinner = null;
    private ArrayAdapter<CharSequence> adapter = null;
    private OrderModel orderModel;
    /**
     * Written by the spinner listener and null until that listener first fires. In cancel mode the
     * spinner is hidden and this value is never read.
     */
    private String selectedReason;
    private EditText descEditText;
    private TextView finishBtn;
    private StyleableRCTextView infoTextView;
    /**
     * Defaults to true and is then overwritten from the isKefuApply extra, so an intent without
     * that extra opens complaint mode.
     */
    private boolean isKefuApply = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_fu_apply_activity);

        String orderId = getIntent().getStringExtra("orderModelId");
        if (orderId == null) {
            finish();
        }

        // Only the id, the state and the error record are set on this model before it is saved.
        orderModel = new OrderModel();
        orderModel.setOrderId(orderId);
        // The existing error record is reused, so fields from earlier requests stay in it when
        // this request adds its own.
        if (getIntent().getSerializableExtra("orderModelErrorMsg") != null) {
            orderModel.setErrorOrderMsg((OrderErrorMsgModel) getIntent().getSerializableExtra("orderModelErrorMsg"));
        }

        isKefuApply = getIntent().getBooleanExtra("isKefuApply", true);
        ActionbarUtil.init(this, 3);
        ActionbarUtil.setTitle(this, "申请客服介入");
        spinner = (Spinner) findViewById(R.id.reason_spinner);
        descEditText = (EditText) findViewById(R.id.detail_desc);
        finishBtn = (TextView) findViewById(R.id.finish_btn);
        infoTextView = (StyleableRCTextView) findViewById(R.id.info_text);

        if (isKefuApply) {
            setUpKefuView();
        } else {
            // Cancel mode replaces the title set a few lines above.
            ActionbarUtil.setTitle(this, "申请取消交易");
            setUpCancelView();
        }
    }

    public void setUpKefuView() {
        // A missing userType counts as BUYER. Any other value, not only SELLER, selects the seller
        // reason list.
        int userType = getIntent().getIntExtra("userType", OrderListActivity.BUYER);
        if (userType == OrderListActivity.BUYER) {
            adapter = ArrayAdapter.createFromResource(this, R.array.kufu_reason_buyer, android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.kufu_reason_sellar, android.R.layout.simple_spinner_item);
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item's text, not its position, is stored as the reason.
                selectedReason = spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects zero length, so a description made only of spaces
                // passes.
                if (TextUtils.isEmpty(descEditText.getText())) {
                    Toast.makeText(KeFuApplyActivity.this, "原因描述不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    orderModel.setOrderState(IntranetConstant.ORDER_STATUS_FAILED);
                    OrderErrorMsgModel errorMsgModel = orderModel.getErrorOrderMsg();
                    if (errorMsgModel == null) {
                        errorMsgModel = new OrderErrorMsgModel();
                    }
                    // The applicant comes straight from the intent and is null if the caller did
                    // not supply it.
                    String applicant = getIntent().getStringExtra("applicant");
                    errorMsgModel.setApplicant(applicant);
                    errorMsgModel.setReason(selectedReason);
                    errorMsgModel.setDesc(descEditText.getText().toString());
                    // The result is preset to the seven-day investigation text. The apply time is
                    // the moment of submission, formatted with the "LLL" pattern through
                    // DateFormatUtil.
                    errorMsgModel.setResult("调查中（7天）");
                    errorMsgModel.setApplyTime(DateFormatUtil.formart(new Date(), "LLL"));
                    orderModel.setErrorOrderMsg(errorMsgModel);
                    AVOSUtils.changeOrderState(orderModel, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // The launching intent is reused as the result, so the caller gets
                                // back its own extras plus orderState.
                                Intent intent = getIntent();
                                intent.putExtra("orderState", IntranetConstant.ORDER_STATUS_FAILED);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // On failure the model keeps the state and fields it was given.
                                // The next tap writes them onto the same record again before
                                // saving.
                                Toast.makeText(KeFuApplyActivity.this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                Log.i("log_ren", "AVOS SAVECALLBACK: FAILED " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });


    }

    public void setUpCancelView() {
        TextView titleView = (TextView) findViewById(R.id.reason_title_text);
        titleView.setText("申请取消交易的原因：");
        // Cancel mode uses only the free-text description, with no spinner reason, applicant,
        // result or apply time.
        spinner.setVisibility(View.GONE);
        infoTextView.setText(getResources().getString(R.string.apply_for_cancel_order_info));

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(descEditText.getText())) {
                    Toast.makeText(KeFuApplyActivity.this, "原因描述不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    orderModel.setOrderState(IntranetConstant.ORDER_STATUS_CANCEL);
                    OrderErrorMsgModel errorMsgModel = orderModel.getErrorOrderMsg();
                    if (errorMsgModel == null) {
                        errorMsgModel = new OrderErrorMsgModel();
                    }
                    // askCancel and cancelReason are added to the record, and any complaint fields
                    // already in it are left unchanged.
                    errorMsgModel.setAskCancel(true);
                    errorMsgModel.setCancelReason(descEditText.getText().toString());
                    orderModel.setErrorOrderMsg(errorMsgModel);

                    AVOSUtils.changeOrderState(orderModel, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Intent intent = getIntent();
                                // The caller receives ORDER_STATUS_CANCEL here, where the
                                // complaint path returns ORDER_STATUS_FAILED.
                                intent.putExtra("orderState", IntranetConstant.ORDER_STATUS_CANCEL);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(KeFuApplyActivity.this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                Log.i("log_ren", "AVOS SAVECALLBACK: FAILED " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }
}
