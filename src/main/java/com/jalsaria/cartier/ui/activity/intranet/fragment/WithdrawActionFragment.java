/*
 * Lets the current customer move money from their inner balance to a bank card. onCreateView reads
 * the customer id, borrows the host activity's loading dialog, wires the views and then loads the
 * cards, so initView must run before getCards fills the card labels. A click on the withdraw
 * button checks the amount against the stored inner balance and opens a confirm dialog. Confirming
 * sends money and lastBankCard through AVOSUtils.withdraw. The fields money and lastBankCard carry
 * state from the click and the card fetch into that confirm callback.
 */
package com.jalsaria.cartier.ui.activity.intranet.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.BankCardConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.BankCardModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyBankCardActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyWithdrawActionActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyWithdrawRecordDetailActivity;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActionFragment extends Fragment {

    private RelativeLayout bank_layout;
    private TextView bank_name;
    private TextView bank_num;
    /**
     * Stays null until a card fetch returns at least one card; the confirm handler refuses to
     * submit while it is null.
     */
    private BankCardModel lastBankCard;
    private EditText money_count;
    private TextView withdraw_action_button;
    /**
     * Holds the last amount that passed validation in the withdraw click; the confirm callback
     * reads it later, so it must not be reset between the two.
     */
    Double money = 0.0;
    private String userId;
    private Dialog dialog;
    /**
     * Built once in initView and reused for every withdraw attempt.
     */
    private Dialog ActionWarnDialog;
    private ListView cardList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.withdraw_action_fragment, null);
        userId = CartierApplication.loadCurrentCustomer().getId();
        // The cast means the host activity must extend BaseActivity; getCards shows and dismisses
        // this shared loading dialog.
        dialog = ((BaseActivity) getActivity()).mLoadingDialog;
        initView(view);
        getCards();
        return view;
    }


    @Override
    public void onResume() {
        Log.v("tinglog", "fragment onresume");
        super.onResume();

    }

    private void initView(View view) {
        bank_name = (TextView) view.findViewById(R.id.bank_name);
        bank_num = (TextView) view.findViewById(R.id.bank_card_num);
        bank_layout = (RelativeLayout) view.findViewById(R.id.bank_layout);
        money_count = (EditText) view.findViewById(R.id.money_count);
        withdraw_action_button = (TextView) view.findViewById(R.id.withdraw_action_button);
        withdraw_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is rejected before parsing, so parseDouble only sees non-empty
                // text.
                if(TextUtils.isEmpty(money_count.getText())){
                    WinToast.toast(getActivity(), "未填写提款金额");
                    return;
                }
                try {
                    // If the text does not parse as a number, the click stops here.
                    money = Double.parseDouble(money_count.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    WinToast.toast(getActivity(), "提款金额无效");
                    return;
                }
                // Written as a negated comparison so that zero, negatives and NaN are all
                // rejected; for example the text "NaN" parses but NaN > 0 is false.
                if(!(money > 0)){
                    WinToast.toast(getActivity(), "提款金额无效");
                    return;
                }
                // The balance comes from Store, not from the server; with a balance of 100.0, an
                // amount of 150.0 is refused and exactly 100.0 is allowed.
                Double balance = Store.getInnerBalance();
                if(balance<money){
                    WinToast.toast(getActivity(), "待提余额小于提款金额，不能提现");
                    return;
                }
                // Nothing is submitted here; the withdrawal only starts from the dialog's confirm
                // button.
                ActionWarnDialog.show();
            }
        });
        // Tapping the card row asks the host to switch fragments, so the host activity must be a
        // MyWithdrawActionActivity.
        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyWithdrawActionActivity)getActivity()).showFragment(3);
            }
        });


        ActionWarnDialog = DialogUtil.getConfirmDialog(getActivity(), null, "是否确定转出到这张银行卡", "取消", "确认转出");
        // The button listeners are set through static DialogUtil calls made right after the dialog
        // is built.
        DialogUtil.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionWarnDialog.dismiss();
            }
        });
        DialogUtil.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionWarnDialog.dismiss();
                // This is null when the card fetch failed or has not finished yet.
                if (lastBankCard == null) {
                    WinToast.toast(getActivity(), "获取银行卡信息失败");
                    return;
                }
                // The amount sent is the one stored by the most recent validated button click.
                AVOSUtils.withdraw(userId,money,lastBankCard.getId(),new SaveCallback(){

                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            WinToast.toast(getActivity(), "提交失败，请稍后尝试");
                            return;
                        }
                        // On success this opens the withdrawal record detail screen and finishes
                        // the hosting activity.
                        WinToast.toast(getActivity(),"提交成功,我们将在48小时内给您打款");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),MyWithdrawRecordDetailActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Shows the loading dialog, fetches the customer's cards and picks one to display. It prefers
     * the card whose id matches the stored last-used id and falls back to the first card.
     */
    public void getCards() {
        dialog.show();
        BankCardConnectionManager.getBankCards(new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                try {
                    JSONArray json = obj.getJSONArray("result");
                    Log.v("tinglog", "list:" + json.toString());
                    List<BankCardModel> list;
                    list = JacksonUtil.json2Obj(json.toString(), new TypeReference<List<BankCardModel>>() {
                    });

                    Log.v("tinglog", "list:" + JacksonUtil.obj2Json(list));
                    String LastUsedGid = Store.getLastUsedGid();

                    // With no cards, the user gets a dialog that cannot be cancelled, and both of
                    // its buttons finish the activity. The dialog declared inside this block
                    // shadows the loading-dialog field only within the block.
                    if (list.size() == 0) {

                        Dialog dialog = DialogUtil.getConfirmDialog(getActivity(), null, "您尚未添加过银行卡，点击确认进入添加银行卡界面", "返回", "确认");
                        DialogUtil.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MyBankCardActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        DialogUtil.setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //退出
                                getActivity().finish();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        return;
                    }
                    // Example: with stored id "b" and cards a, b, c, lastBankCard becomes b. If
                    // the stored id is empty, the first card's id is saved and then matches that
                    // same card. When ids repeat, the later match wins.
                    for (BankCardModel card : list) {
                        if (TextUtils.isEmpty(LastUsedGid)) {
                            LastUsedGid = card.getId();
                            Store.saveLastUsedGid(LastUsedGid);
                        }
                        if (card.getId().equals(LastUsedGid)) {
                            lastBankCard = card;
                        }
                    }

                    // This covers a stored id that matches no returned card; the first card is
                    // used and its id is stored as the new last-used id.
                    if (lastBankCard == null) {
                        lastBankCard = list.get(0);
                        Store.saveLastUsedGid(lastBankCard.getId());
                    }
                    // The card is decrypted before its bank name and number are read for display.
                    lastBankCard.decrypt();
                    bank_name.setText(lastBankCard.getBankName());
                    String cardnum = lastBankCard.getCardNum();
                    // Only the last four digits are kept, so "6222001234567890" becomes "**** ****
                    // **** 7890"; a number of four characters or fewer is shown unchanged.
                    if (cardnum.length() > 4) {
                        cardnum = "**** **** **** " + cardnum.substring(cardnum.length() - 4);
                    }
                    bank_num.setText(cardnum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This refers to the loading-dialog field, not the local dialog from the
                // empty-list branch.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                // After a failed fetch, lastBankCard keeps its earlier value, which is null on the
                // first load, so confirming a withdrawal then only shows a toast.
                WinToast.toast(getActivity(), "获取银行卡信息失败");
                dialog.dismiss();
            }
        });
    }

}
