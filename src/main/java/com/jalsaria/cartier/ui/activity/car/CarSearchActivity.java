/*
 * Runs the search screen, where a keyword can be typed into the action bar box, picked from stored
 * search records, or spoken through the iFlytek SpeechRecognizer. Every path ends in doSearch,
 * which stores the keyword, returns it to the caller with filter type 6 and finishes. For voice
 * input, initVoice builds the recognizer and a popup that shows the volume level, and
 * startVoiceListener starts listening with mRecoListener. That listener shows the popup when
 * speech begins, appends the recognized text to the box, and closes the popup on the last result
 * or on an error. onDestroy stops listening and then destroys the recognizer.
 */
package com.jalsaria.cartier.ui.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.adapter.StringListAdapter;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.JsonParser;
import com.jalsaria.cartier.utils.ViewUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.List;

public class CarSearchActivity extends BaseActivity {
    public static final String FILTER_TYPE = "filter_type";
    public static final String FILTER_OBJECT = "filter_object";
    /**
     * Stays null when mContext was null in initVoice; every voice entry point checks it before
     * use.
     */
    SpeechRecognizer mIat;
    TextView clearAction;
    List<String> recordList;
    ListView recordListView;
    ImageView noDataView;
    EditText editText;
    PopupWindow popupWindow;
    /**
     * Assigned in initVoice and updated on each volume callback.
     */
    private ImageView volumnImageView;
    private ImageView voiceButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_search);
        ActionbarUtil.init(this, ActionbarUtil.SEARCH);
        initViews();
        // Runs after initViews. The voice button's click goes through startVoiceListener, which
        // skips the call while the recognizer is null.
        initVoice();
    }

    private void initViews() {
        recordListView = (ListView) findViewById(R.id.search_record);
        noDataView = (ImageView) findViewById(R.id.search_no_data);
        editText = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.search_box_text);
        voiceButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.search_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceListener();
            }
        });
        clearAction = (TextView) findViewById(R.id.search_clear);
        clearAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the records hides the record list and shows the no-data image in its
                // place.
                Store.clearSearchRecord();
                findViewById(R.id.search_record_layout).setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.VISIBLE);
            }
        });
        // When the stored list is null or empty, no adapter or click listener is set, and both
        // views keep their layout visibility.
        recordList = Store.getSearchRecord();
        if (recordList != null && recordList.size() > 0) {
            findViewById(R.id.search_record_layout).setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            StringListAdapter adapter = new StringListAdapter(this, recordList);
            recordListView.setAdapter(adapter);
            recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The position indexes the same list handed to the adapter, so a tap searches
                    // that exact record.
                    String keyWord = recordList.get(position);
                    doSearch(keyWord);
                }
            });
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action or on an Enter key event; the event is null
                // when the action comes from the keyboard without a key event, hence the null
                // check. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    String keyWord = editText.getText().toString();
                    doSearch(keyWord);
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public void onDestroy() {
        // Listening is stopped and the popup dismissed before the recognizer is destroyed.
        stopListener();
        if (mIat != null) {
            mIat.destroy();
        }
        super.onDestroy();
    }

    /**
     * 语音听写监听。
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume) {
            Log.e("volume:", "volume: " + volume);
            // The volume is bucketed in steps of 6 into five images: 0–5 gives volumn0, 6–11
            // volumn1, 12–17 volumn2, 18–23 volumn3, and 24 or more volumn4. For example, 13 fails
            // the test against 12 but passes the one against 18, so it shows volumn2.
            if (volume < 6) {
                volumnImageView.setImageResource(R.drawable.volumn0);
            } else if (volume < 12) {
                volumnImageView.setImageResource(R.drawable.volumn1);
            } else if (volume < 18) {
                volumnImageView.setImageResource(R.drawable.volumn2);
            } else if (volume < 24) {
                volumnImageView.setImageResource(R.drawable.volumn3);
            } else {
                volumnImageView.setImageResource(R.drawable.volumn4);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // Skips showing the popup while the activity is finishing, so it is not attached to a
            // window that is going away.
            if (!mContext.isFinishing()) {
                // The popup is centred on the decor view and shifted 200 px up.
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, -200);
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The result string is parsed into plain text by JsonParser.
            String text = JsonParser.parseIatResult(results.getResultString());
            Log.e("Result:", text + " isLast " + isLast);
            // Removes the Chinese full stop, comma, question and exclamation marks plus ASCII . ,
            // " \ ? ! : and the apostrophe; for example "abc?" becomes "abc".
            text = text.replaceAll("[。，？！.,\\\"\\\\?!:']", "");
            Log.e("Result:", text + " isLast " + isLast);
            // Partial results are appended to whatever is already in the box, so the typed text
            // and earlier fragments are kept.
            editText.setText(editText.getText().toString() + text);
            // Moves the cursor to the end of the combined text.
            editText.setSelection(editText.getText().toString().length());
            // The popup stays up across partial results and closes only on the final one.
            if (isLast){
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            error.getPlainDescription(true);
            Log.e("volume:", "error: " + error.getErrorDescription());
            Log.e("volume:", "error: " + error.getErrorCode());
            // Stops the recognizer if it is still listening, closes the popup and shows the error
            // description in a toast.
            if (mIat.isListening()) {
                mIat.stopListening();
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            WinToast.toast(mContext, error.getErrorDescription());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private void startVoiceListener() {
        if (mIat != null) {
            // A non-zero return code means listening did not start; the code is shown in a toast.
            int ret = mIat.startListening(mRecoListener);
            if (ret != 0) {
                Toast.makeText(mContext,"听写失败,错误码：" + ret,Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Called both from a tap on the volume popup and from onDestroy; each step is guarded, so
     * repeated calls are harmless.
     */
    private void stopListener() {
        if (mIat != null) {
            Log.e("volume:", "按了一下 stop");
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (mIat.isListening()) {
                mIat.stopListening();
            }
        }
    }
    private void doSearch(String keyWord) {
        // A null or empty keyword only shows a toast; nothing is stored and the screen stays open.
        if (!TextUtils.isEmpty(keyWord)) {
            Store.addSearchRecord(keyWord);
            Intent intent = new Intent();
            // Filter type 6 is the value CarListActivity checks for a keyword search. The extra
            // keys here share their string values with those in FilterConsts.
            intent.putExtra(FILTER_TYPE, 6);
            intent.putExtra(FILTER_OBJECT, keyWord);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(mContext, "搜索关键词不得为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void initVoice() {
        if (mContext != null) {
            // The recognizer is created without an init listener, then configured for the iat
            // domain and Mandarin Chinese.
            mIat = SpeechRecognizer.createRecognizer(mContext, null);
            mIat.setParameter("domain", "iat");

            mIat.setParameter("language", "zh_cn");

            mIat.setParameter("accent", "mandarin ");

            View volumnView = LayoutInflater.from(mContext).inflate(R.layout.volumn_show_with_stop, null);
            // The popup size of 113 by 144 is converted through ViewUtils.getPixels before use.
            popupWindow = new PopupWindow(volumnView, ViewUtils.getPixels(113, mContext), ViewUtils.getPixels(144, mContext));
            // Tapping anywhere on the popup stops listening and dismisses it.
            volumnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopListener();
                }
            });
            volumnImageView = (ImageView) volumnView.findViewById(R.id.id_volumn);
        }
    }
}
