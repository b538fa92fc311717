/*
 * Lists the user's bank cards fetched from the server, with a footer row for adding a card. Each
 * onResume calls getCards, which refills bankCardModels in place; the adapter holds that same
 * list, so notifyDataSetChanged is enough to redraw. hasEditPanel picks the row mode. In edit mode
 * each row has delete and edit buttons, and the confirm dialog deletes the card at deletePosition.
 * In select mode a radio button stores the chosen card id in Store and closes the activity. The
 * host must be a BaseActivity; footer and edit clicks are routed to MyBankCardActivity or
 * MyWithdrawActionActivity.
 */
package com.jalsaria.cartier.ui.activity.intranet.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.BankCardConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.model.BankCardModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyBankCardActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyWithdrawActionActivity;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListFragment extends Fragment {

    private ListView cardList;
    /**
     * Never reassigned, only cleared and refilled, because the adapter keeps a reference to this
     * exact list.
     */
    private List<BankCardModel> bankCardModels = new ArrayList<>();
    private BankCardAdapter adapter;
    private String userId;
    private boolean hasEditPanel = true;
    private Dialog dialog;
    private Dialog deleteDialog;
    /**
     * Written by a row's delete button just before the dialog opens, and read by the confirm
     * handler to pick the card to delete.
     */
    private int deletePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_fragment_layout, null);
        userId = getActivity().getIntent().getStringExtra("user_id");
        // The cast requires the host activity to be a BaseActivity; the loading dialog shown here
        // is the activity's own.
        dialog = ((BaseActivity)getActivity()).mLoadingDialog;
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the card list is fetched again every time the fragment
        // resumes.
        getCards();
        Log.v("tinglog", "fragment onresume");
        super.onResume();
    }

    /**
     * Affects only rows drawn after the call, so it should be set before the list is first shown.
     */
    public void setHasEditPanel(boolean hasEditPanel) {
        this.hasEditPanel = hasEditPanel;
    }

    private void initView(View view) {
        cardList = (ListView) view.findViewById(R.id.list);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.add_bankcard_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MyBankCardActivity) {
                    ((MyBankCardActivity)getActivity()).showFragment(true);
                }

                if (getActivity() instanceof MyWithdrawActionActivity) {
                    ((MyWithdrawActionActivity)getActivity()).showFragment(2);
                }
            }
        });
        // The footer is added before setAdapter, the order older platform versions require for a
        // ListView footer to appear.
        cardList.addFooterView(footer);
        adapter = new BankCardAdapter(bankCardModels);
        cardList.setAdapter(adapter);
        deleteDialog = DialogUtil.getConfirmDialog(getActivity(), null, "删除这张银行卡", "取消", "确认删除");
        DialogUtil.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        DialogUtil.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // The row goes only once the server has deleted the card.
                BankCardConnectionManager.deleteBankCard(bankCardModels.get(deletePosition), new CartierConnectionManager.HttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                        WinToast.toast(getActivity(), "删除成功");
                        // The row is dropped at once for quick feedback. Calling onResume then
                        // triggers getCards, so the list is replaced by what the server returns.
                        bankCardModels.remove(deletePosition);
                        adapter.notifyDataSetChanged();
                        onResume();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                        WinToast.toast(getActivity(), "删除失败");
                    }
                });
            }
        });
    }

    public void getCards() {
        // The loading dialog is dismissed in every outcome: after parsing, on a JSON error and on
        // request failure.
        dialog.show();
        BankCardConnectionManager.getBankCards(new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                try {
                    JSONArray json = obj.getJSONArray("result");
                    Log.v("tinglog", "list:" + json.toString());
                    List<BankCardModel> list = JacksonUtil.json2Obj(json.toString(), new TypeReference<List<BankCardModel>>() {});
                    Log.v("tinglog", "list:" + JacksonUtil.obj2Json(list));
                    // Clearing first keeps repeated reloads from piling up duplicate cards.
                    bankCardModels.clear();
                    for (BankCardModel model : list) {
                        // Each model's decrypt runs before it joins the shared list, so the
                        // adapter only ever reads models after that call.
                        model.decrypt();
                        bankCardModels.add(model);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    WinToast.toast(getActivity(), "获取银行卡信息失败");
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                WinToast.toast(getActivity(), "获取银行卡信息失败");
                dialog.dismiss();
            }
        });
    }

    class BankCardAdapter extends BaseAdapter{
        List<BankCardModel> list;

        public BankCardAdapter(List<BankCardModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every listener and visibility below is set
            // again on each call to bind the row to its current position.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bankcard_item_layout, null);
            }
            TextView tv = (TextView)convertView.findViewById(R.id.bank_name);
            tv.setText(list.get(position).getBankName());
            String cardNum = list.get(position).getCardNum();
            // Numbers longer than four characters are masked down to their last four, e.g.
            // "1234567890" becomes "**** **** **** 7890"; shorter ones are shown whole.
            if (cardNum.length() > 4) {
                cardNum = "**** **** **** " + cardNum.substring(cardNum.length()-4);
            }
            tv = (TextView)convertView.findViewById(R.id.bank_card_num);
            tv.setText(cardNum);
            // Edit mode wires the row buttons; the other branch turns the whole row into a
            // selector.
            if (hasEditPanel) {
                convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePosition = position;
                        deleteDialog.show();
                    }
                });
                convertView.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof MyBankCardActivity) {
                            ((MyBankCardActivity)getActivity()).setBankCardAndShowAddFragment(bankCardModels.get(position));
                        }
                        // In the withdraw screen the edit button opens the same view as the footer
                        // and passes no card.
                        if (getActivity() instanceof MyWithdrawActionActivity) {
                            ((MyWithdrawActionActivity)getActivity()).showFragment(2);
                        }
                    }
                });
            } else {
                View.OnClickListener onclickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the selected card's id as the last used one. The notify redraws
                        // the radio buttons before the activity closes.
                        Store.saveLastUsedGid(bankCardModels.get(position).getId());
                        adapter.notifyDataSetChanged();
                        getActivity().finish();
                    }
                };
                convertView.setOnClickListener(onclickListener);
                // INVISIBLE rather than GONE keeps the row layout the same size as in edit mode.
                convertView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.edit).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.divider_1).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.divider_2).setVisibility(View.INVISIBLE);
                RadioButton selectButton = (RadioButton) convertView.findViewById(R.id.select_button);
                selectButton.setOnClickListener(onclickListener);
                selectButton.setVisibility(View.VISIBLE);
                String selectGid = Store.getLastUsedGid();
                // A row is checked only when a stored id exists and equals this card's id. Every
                // other row is unchecked explicitly, because recycled views may still be checked
                // from an earlier row.
                if (!TextUtils.isEmpty(selectGid) && list.get(position).getId().equals(selectGid)) {
                    selectButton.setChecked(true);
                } else {
                    selectButton.setChecked(false);
                }
            }
            return convertView;
        }
    }
}
