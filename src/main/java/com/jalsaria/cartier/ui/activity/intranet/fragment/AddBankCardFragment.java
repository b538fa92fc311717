/*
 * Lets the user enter a new bank card, or edit one passed in the bankCard argument. The bank name
 * is picked from a fixed list in a bottom popup picker, and an existing card number is shown
 * masked to its last four digits. When finish is pressed, checkFill checks the four fields and
 * puts their AES-encrypted values into the shared params map. saveCard then adds the card id for
 * edits and posts the map, and on success it tells the hosting activity which view to show next.
 */
package com.jalsaria.cartier.ui.activity.intranet.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.BankCardConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.model.BankCardModel;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyBankCardActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyWithdrawActionActivity;
import com.jalsaria.cartier.ui.widget.BottomPopupWindow;
import com.jalsaria.cartier.ui.widget.StringDataPicker;
import com.jalsaria.cartier.utils.AES;
import com.jalsaria.cartier.utils.DisplayUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBankCardFragment extends Fragment {
	private TextView BankNameView, BranchNameView, HolderNameView, CardNumberView;
	private TextView finishBtn;
	private BankCardModel bankCard;
	private StringDataPicker mDataPicker;
	private BankSelectPopupWindows bankSelectWindow;
	/**
	 * Request body built by checkFill and saveCard. It is never cleared, so entries from an
	 * earlier attempt stay until they are overwritten.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Picker index i maps to the name at position i, so 0 to 13 for these fourteen names.
	 */
	private final List<String> BANKNAMELIST = Arrays.asList(
			"中国工商银行",
			"中国农业银行",
			"中国建设银行",
			"中国邮政储蓄银行",
			"中国银行",
			"招商银行",
			"交通银行",
			"中国光大银行",
			"平安银行",
			"中国民生银行",
			"兴业银行",
			"中信银行",
			"浦发银行",
			"广发银行"
			);

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_bank_card_fragment_layout,
				null);
		finishBtn = (TextView) view.findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCard();
			}
		});
		BankNameView = (TextView) view.findViewById(R.id.bank_name);
		BranchNameView = (TextView) view.findViewById(R.id.branch_name);
		HolderNameView = (TextView) view.findViewById(R.id.holder_name);
		CardNumberView = (TextView) view.findViewById(R.id.card_number);
		// Tapping or focusing a masked number clears it so a new one can be typed. If the masked
		// text is left untouched, checkFill reuses the stored card number.
		CardNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(CardNumberView.getText())
						&& CardNumberView.getText().toString()
								.startsWith("****")) {
					CardNumberView.setText("");
				}
			}
		});
		CardNumberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(CardNumberView.getText())
							&& CardNumberView.getText().toString()
									.startsWith("****")) {
						CardNumberView.setText("");
					}
				}
			}
		});
		mDataPicker = new StringDataPicker(getActivity());
		mDataPicker.setFormatter(new StringDataPicker.Formatter() {
			@Override
			public String format(int value) {
				return BANKNAMELIST.get(value);
			}
		});
		// The range 0 to size minus 1 keeps every picker value a valid index for the formatter and
		// the change listener.
		mDataPicker.setMaxValue(BANKNAMELIST.size() - 1);
		mDataPicker.setMinValue(0);
		mDataPicker.setFocusable(true);
		mDataPicker.setFocusableInTouchMode(true);
		mDataPicker
				.setOnValueChangedListener(new StringDataPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(StringDataPicker picker,
							int oldVal, int newVal) {
						// The bank name field is filled only when the picker value changes.
						BankNameView.setText(BANKNAMELIST.get(newVal));
					}
				});
		// The popup is full width and 200dp tall, and holds only the picker.
		bankSelectWindow = new BankSelectPopupWindows(
				mDataPicker,
				ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(getActivity(), 200),
				true);
		BankNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bankSelectWindow.setShowPosition(getActivity().getWindow()
						.getDecorView());
			}
		});

		// Edit mode: a serialized card in the arguments fills the fields and relabels the finish
		// button. setBankCard needs the views found above, so it must run after them.
		if (getArguments() != null
				&& getArguments().getSerializable("bankCard") != null) {
			this.setBankCard((BankCardModel) getArguments().getSerializable(
					"bankCard"));
			finishBtn.setText("修改完成");
		}
		return view;
	}

	/**
	 * A null card clears all four fields. Otherwise the number is masked to its last four
	 * characters, so 6222021234567890 becomes **** **** **** 7890. A number of four characters or
	 * fewer is shown as it is.
	 */
	public void setBankCard(BankCardModel card) {
		bankCard = card;
		if (card == null) {
			BankNameView.setText("");
			BranchNameView.setText("");
			HolderNameView.setText("");
			CardNumberView.setText("");
		} else {
			BankNameView.setText(card.getBankName());
			BranchNameView.setText(card.getBranchName());
			HolderNameView.setText(card.getOwnerName());
			String cardNum = card.getCardNum();
			if (cardNum.length() > 4) {
				cardNum = "**** **** **** "
						+ cardNum.substring(cardNum.length() - 4);
			}
			CardNumberView.setText(cardNum);
		}
	}

	public boolean checkFill() {
		Boolean isAllFill = true;
		// stops checking the remaining fields at the first empty one
		isAllFill = isAllFill && checkItemFill("ciphered_bank_name", BankNameView);
		isAllFill = isAllFill && checkItemFill("ciphered_bank_branch", BranchNameView);
		isAllFill = isAllFill && checkItemFill("ciphered_card_holder", HolderNameView);
		isAllFill = isAllFill && checkItemFill("ciphered_card_number", CardNumberView);

		// The length check counts masked text too. For example, **** **** **** 7890 has 19
		// characters and passes; because it starts with ****, the stored card number is encrypted
		// instead of the typed text. Masked text with no card loaded fails.
		if (!TextUtils.isEmpty(CardNumberView.getText())
				&& CardNumberView.getText().length() >= 10) {
			if (CardNumberView.getText().toString().startsWith("****")) {
				if (bankCard != null) {
					params.put("ciphered_card_number",
							AES.encrypt(bankCard.getCardNum()));
				} else {
					CardNumberView.setError("");
					isAllFill = false;
				}
			} else {
				params.put("ciphered_card_number",
						AES.encrypt(CardNumberView.getText().toString()));
			}
		} else {
			// Under 10 characters, a non-empty value gets a format error and an empty one gets a
			// required-field error.
			if (CardNumberView.getText().length() > 0) {
				CardNumberView.setError("卡号格式不正确");
			} else {
				CardNumberView.setError("卡号不得为空");
			}
			isAllFill = false;
		}
		return isAllFill;
	}

	/**
	 * Empty input is marked with an error and returns false. Otherwise the text is encrypted into
	 * params under key.
	 */
	public boolean checkItemFill(String key, TextView input) {
		if (TextUtils.isEmpty(input.getText())) {
			input.setError("");
			return false;
		} else {
			params.put(key, AES.encrypt(input.getText().toString()));
			return true;
		}
	}

	/**
	 * Nothing is sent unless checkFill passes, and gid is added only when an existing card is
	 * being edited.
	 */
	public void saveCard() {
		if (checkFill()) {
			if (bankCard != null) {
				params.put("gid", bankCard.getId());
			}
			BankCardConnectionManager.saveBankCard(params,
					new CartierConnectionManager.HttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject obj) {
							Log.v("tinlog", "success");
							// If the fragment has been detached, getActivity returns null and
							// instanceof is false, so neither host is notified.
							if (getActivity() instanceof MyBankCardActivity) {
								((MyBankCardActivity) getActivity())
										.showFragment(false);
							}
							if (getActivity() instanceof MyWithdrawActionActivity) {
								((MyWithdrawActionActivity) getActivity())
										.showFragment(3);
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								Throwable arg2, JSONObject arg3) {
							Log.v("tinlog", "failure");
							// The toast is skipped if the fragment has lost its activity by the
							// time the response arrives.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "保存失败，请重试",
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		}
	}

	/**
	 * Bottom popup holding the picker. It takes focus and, with a ColorDrawable background set,
	 * closes when the user touches outside it.
	 */
	public class BankSelectPopupWindows extends BottomPopupWindow {

		public BankSelectPopupWindows(View contentView, int width, int height,
				boolean focusable) {
			super(contentView, width, height, true);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			setOutsideTouchable(true);
			setTouchable(true);
		}

		@Override
		public int getContentViewResId() {
			return 0;
		}

		@Override
		public int getAnimatedRootViewId() {
			return 0;
		}

		/**
		 * Shows the popup at the bottom of the given window view. A null parent shows nothing.
		 */
		public void setShowPosition(View parent) {
			if (parent != null) {
				super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		}
	}

}
