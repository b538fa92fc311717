/*
 * Runs a two-screen phone login: the first screen takes a phone number, and the second asks for a
 * code sent by SMS, with a voice code as fallback. Network callbacks mostly report their outcome
 * by posting a `what` code to mHandler. handleMessage then updates the screen on the main looper
 * and, on success, stores the profile and opens MainActivity. A 60-second countdown runs as a
 * chain of self-reposting HANDLER_AUTO_TIMER messages, so each path back to the phone screen
 * clears the handler queue. The fields phoneNumber, password and pro are shared between the click
 * handlers, the request callbacks and handleMessage.
 */
package com.jalsaria.cartier.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.RongyunContext;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.LoginConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.NetWorkInfo;
import com.example.horaceking.utils.JacksonUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so every message sent to mHandler lands in handleMessage
 * below.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback {
    /**
     * Message `what` codes for mHandler; each constant picks one case in handleMessage.
     */
    private final static int HANDLER_LOGIN_FAIL = 0;
    private final static int HANDLER_LOGIN_SUCCESS = 1;
    private final static int HANDLER_AUTO_TIMER = 2;
    private final static int HANDLER_TIMER_FIN = 3;
    private final static int HANDLER_TIMER_STOP = 4;
    private final static int HANDLER_VOICE_SUCCESS = 5;
    private final static int HANDLER_CODE_SUCCESS = 6;
    private final static int HANDLER_CODE_FAIL = 7;
    private final static int HANDLER_VOICE_FAIL = 8;
    private final static int HANDLER_ACCOUNT_ERROR = 9;
    private final static int HANDLER_ERROR = 10;
    private View mLoginBtn;
    private TextView mCodeInput;
    private TextView mPhoneNumber;
    private TextView mChangeBtn;
    private TextView mTimeHint;
    private TextView mVoiceCode;
    private TextView mNextBtn;
    private AutoCompleteTextView mLoginPhoneNumber;
    private Handler mHandler;
    /**
     * Kept across screen switches, so initLoginView can refill the field when the user comes back
     * from the verify screen.
     */
    private String phoneNumber;
    /**
     * Becomes true once a voice-code request has failed; HANDLER_LOGIN_FAIL then stops offering
     * the voice option again.
     */
    private boolean VoiceLimit = false;
    private String password;
    /**
     * Profile parsed by a login or register callback and read by HANDLER_LOGIN_SUCCESS; while it
     * is null, a success message only dismisses the loading dialog.
     */
    private Profile pro;
    /**
     * Tells onBackPressed which screen is showing.
     */
    private boolean isLoginView = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);
        // Created on the thread running onCreate, so queued messages are handled on that thread's
        // looper.
        mHandler = new Handler(this);
        ActionbarUtil.init(this, ActionbarUtil.LOGIN);
        ActionbarUtil.setTitle(this, "验证");
        ActionbarUtil.setOnShouYeClickListener(new ActionbarUtil.OnShouYeClickListener() {

            @Override
            public void onShouyeClick(View v) {
                // Going back to the phone screen also has to drop any pending countdown or result
                // messages aimed at views that no longer exist.
                initLoginView();
                mHandler.removeCallbacksAndMessages(null);

            }
        });
        // The phone screen is set up before the token check, so an already logged-in user briefly
        // gets the layout before the activity finishes.
        initLoginView();

        // Skips the login screens when a token and a saved customer are both present; the login
        // counter is still bumped, as on a fresh login.
        if (Store.getSharedPreferenceString("key_token") != null
                && CartierApplication.loadCurrentCustomer() != null) {
            initLoginCount();
            RongyunContext.getInstance().init(this);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        // Runs even when the branch above has already called finish(), so the warning can appear
        // during that auto-login too.
        if (!NetWorkInfo.isAvailable()) {
            WinToast.toast(LoginActivity.this, "当前网络不可用");
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only a number accepted by isMobileNum moves on; the countdown starts at 60 right
                // away, and HANDLER_CODE_SUCCESS later restarts it.
                case R.id.next_btn:
                    phoneNumber = mLoginPhoneNumber.getText().toString();
                    if (isMobileNum(phoneNumber)) {
                        initVerifyView();
                        mHandler.obtainMessage(HANDLER_AUTO_TIMER, 60, 0)
                                .sendToTarget();
                    } else {
                        WinToast.toast(mContext, "请输入正确的手机号");
                    }
                    break;
                case R.id.numberChange:
                    initLoginView();
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                // The listener is removed first so repeated taps cannot queue several voice
                // requests. Handlers that offer voice again (HANDLER_TIMER_FIN, HANDLER_CODE_FAIL,
                // HANDLER_LOGIN_FAIL) reattach mClick.
                case R.id.timer_hint:
                    mTimeHint.setOnClickListener(null);
                    requestVerifyCodeVoice();
                    break;
                case R.id.login_btn:
                    // The code or password is read here and kept in a field, because the register
                    // fallback in requestLogin sends it again.
                    password = mCodeInput.getText().toString();
                    requestLogin();
                    break;
            }
        }
    };

    /**
     * Rebuilds the phone screen from scratch with setContentView. Views from the verify layout are
     * then detached, which is why callers also clear mHandler.
     */
    private void initLoginView() {
        isLoginView = true;
        getSupportActionBar().hide();
        setContentView(R.layout.login_layout);
        mLoginPhoneNumber = (AutoCompleteTextView) findViewById(R.id.login_phone);
        showKeyBoard(mLoginPhoneNumber);
        // Previously successful numbers (added by Store.addPhoneHint on login success) become
        // drop-down suggestions; a null list leaves the field without an adapter.
        List<String> autoStrs = Store.getPhoneNumHint();
        if (autoStrs != null) {
            ArrayAdapter<String> phoneAdapter = new ArrayAdapter<>(this,
                    R.layout.simple_dropdown_item, autoStrs);
            mLoginPhoneNumber.setAdapter(phoneAdapter);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            mLoginPhoneNumber.setText(phoneNumber);
        }
        mNextBtn = (TextView) findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(mClick);
        // Finds debug_menu in the layout just set.
        setUpDebugMenu();
    }

    /**
     * Switches to the code screen and fires the SMS code request at once. The login button stays
     * disabled until the code field has text.
     */
    private void initVerifyView() {
        isLoginView = false;
        setContentView(R.layout.login_verifier_layout);
        getSupportActionBar().show();
        mPhoneNumber = (TextView) findViewById(R.id.phoneNum);
        mChangeBtn = (TextView) findViewById(R.id.numberChange);
        mTimeHint = (TextView) findViewById(R.id.timer_hint);
        mTimeHint.setVisibility(View.VISIBLE);
        mCodeInput = (TextView) findViewById(R.id.login_verifycode);
        mVoiceCode = (TextView) findViewById(R.id.login_voice);
        mLoginBtn = findViewById(R.id.login_btn);
        mPhoneNumber.setText(phoneNumber);
        mChangeBtn.setOnClickListener(mClick);
        mLoginBtn.setOnClickListener(mClick);
        mLoginBtn.setEnabled(false);
        mCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any typing in the code field stops the countdown and hides the voice hint by
                // cancelling the pending timer messages.
                mHandler.sendEmptyMessage(HANDLER_TIMER_STOP);
                if (!TextUtils.isEmpty(s)) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        requestVerifyCode();
    }

    /**
     * mutely request code and set handler result
     */
    private void requestVerifyCode() {
        // Both outcomes are passed to handleMessage; only the failure path dismisses a loading
        // dialog that may be showing.
        LoginConnectionManager.postVerifyCode(phoneNumber,
                new CartierConnectionManager.HttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject obj) {
                        mHandler.sendEmptyMessage(HANDLER_CODE_SUCCESS);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject json) {
                        mHandler.sendEmptyMessage(HANDLER_CODE_FAIL);
                        if (mLoadingDialog != null
                                && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * mutely request voice code and set handler result
     */
    private void requestVerifyCodeVoice() {
        LoginConnectionManager.postVerifyCodeVoice(phoneNumber,
                new CartierConnectionManager.HttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject obj) {
                        mHandler.sendEmptyMessage(HANDLER_VOICE_SUCCESS);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject json) {
                        // The message is handled later on the looper. The HANDLER_VOICE_FAIL case
                        // sets VoiceLimit to true, so the false written here does not stay once
                        // that message is processed.
                        mHandler.sendEmptyMessage(HANDLER_VOICE_FAIL);
                        VoiceLimit = false;
                        if (mLoadingDialog != null
                                && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Accepts digits with an optional decimal part: "123456" and "12.5" match, while "12a" and ""
     * do not.
     */
    private boolean isNumber(String str) {
        String reg = "^[0-9]+(\\.[0-9]*)?$";
        Pattern pattern = Pattern.compile(reg);
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * show loading; a 6-digit code logs in via loginCartier (registering on error 2011),
     * anything else goes to logInBX. The result is passed to the handler.
     */
    private void requestLogin() {
        // The dialog is shown before either request path, and each failure or success handler
        // dismisses it.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
            mLoadingDialog.show();
        // The length is checked together with isNumber, so "123456" goes to loginCartier, while
        // "12345" or "abc123" go straight to logInBX.
        if (password.length() == 6 && isNumber(password)) {
            Log.i("log_ren", "try login");
            LoginConnectionManager.loginCartier(phoneNumber, password,
                    new CartierConnectionManager.HttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode,
                                Header[] headers, JSONObject Logobj) {
                            Log.i("log_ren", "login BX Success:" + Logobj);
                            // A null body sends no message at all, so the loading dialog stays up
                            // in that case.
                            if (Logobj != null) {
                                // Expects the profile under result.user in the response body; the
                                // user object is turned back into a string so JacksonUtil can map
                                // it to Profile.
                                pro = JacksonUtil
                                        .json2Obj(Logobj
                                                .optJSONObject("result")
                                                .optJSONObject("user")
                                                .toString(), Profile.class);
                                Log.i("log_ren", "login success!");
                                mHandler.obtainMessage(HANDLER_LOGIN_SUCCESS)
                                        .sendToTarget();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers, Throwable throwable,
                                JSONObject json) {
                            Log.i("log_ren", "login Cartier failed:" + json);
                            // Only error "2011" triggers the register call with the same phone and
                            // code plus the current time in millis. Every other failure falls back
                            // to logInBX.
                            if (json != null
                                    && json.optString("error").equals("2011")) {
                                LoginConnectionManager.register(password,
                                        phoneNumber,
                                        String.valueOf(System
                                                .currentTimeMillis()),
                                        new CartierConnectionManager.HttpResponseHandler() {
                                            @Override
                                            public void onSuccess(
                                                    int statusCode,
                                                    Header[] headers,
                                                    JSONObject obj) {
                                                Log.i("log_ren",
                                                        "login register Success:"
                                                                + obj);
                                                pro = JacksonUtil.json2Obj(
                                                        obj.optJSONObject(
                                                                "result")
                                                                .optJSONObject(
                                                                        "user")
                                                                .toString(),
                                                        Profile.class);
                                                mHandler.obtainMessage(
                                                        HANDLER_LOGIN_SUCCESS)
                                                        .sendToTarget();
                                            }

                                            @Override
                                            public void onFailure(
                                                    int statusCode,
                                                    Header[] headers,
                                                    Throwable throwable,
                                                    JSONObject json) {
                                                Log.i("log_ren",
                                                        "login register failed:"
                                                                + json);

                                                // The dialog is shown and then dismissed right away,
                                                // so it ends closed. Then the voice-code prompt is
                                                // written straight to the views instead of going
                                                // through mHandler.
                                                if (mLoadingDialog != null
                                                        && !mLoadingDialog
                                                                .isShowing())
                                                    mLoadingDialog.show();
                                                mVoiceCode
                                                        .setText("验证码错误，点此获取语音验证码。");
                                                mVoiceCode
                                                        .setVisibility(View.VISIBLE);
                                                if (mLoadingDialog != null
                                                        && mLoadingDialog
                                                                .isShowing())
                                                    mLoadingDialog.dismiss();

                                            }

                                        });

                            } else {
                                logInBX();
                            }

                        }

                    });

        } else {
            logInBX();
        }

    }

    private void logInBX() {
        // Second login route, used both for non-code passwords and as the fallback when
        // loginCartier fails with an error other than 2011.
        LoginConnectionManager.loginBX(phoneNumber, password,
                new CartierConnectionManager.HttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject obj) {
                        Log.i("log_ren", "login BX Success:" + obj);
                        if (obj != null) {
                            pro = JacksonUtil.json2Obj(obj
                                    .optJSONObject("result")
                                    .optJSONObject("user").toString(),
                                    Profile.class);
                            mHandler.obtainMessage(HANDLER_LOGIN_SUCCESS)
                                    .sendToTarget();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject json) {
                        Log.i("log_ren", "login BX failed:" + json);
                        // The server's message text decides the outcome: a message containing a
                        // particular word goes to HANDLER_ACCOUNT_ERROR, and anything else,
                        // including null, goes to HANDLER_ERROR.
                        String errorMsg = json != null ? json.optString("message") : null;
                        if (!TextUtils.isEmpty(errorMsg)
                                && errorMsg.contains("冻结")) {
                            mHandler.obtainMessage(HANDLER_ACCOUNT_ERROR,
                                    errorMsg).sendToTarget();
                        } else {
                            mHandler.obtainMessage(
                                    HANDLER_ERROR,
                                    errorMsg).sendToTarget();
                        }
                        if (mLoadingDialog != null && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Matches 11 digits starting with 1 followed by 3, 4, 5, 7 or 8: "13812345678" passes, while
     * "12812345678" and "1381234567" fail.
     */
    public static boolean isMobileNum(String num) {
        Pattern p = Pattern.compile("^(1[34578][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    /**
     * Must be called after the phone layout is set, since it looks up debug_menu in the current
     * content view.
     */
    private void setUpDebugMenu() {
        TextView debugMenu = (TextView) findViewById(R.id.debug_menu);
        debugMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("tinglog", "onclick");
                long nowClickTime = System.currentTimeMillis();
                // The first tap starts a window at lastClickTime. A tap more than 5000 ms after
                // that start only resets the counter and does not begin a new window.
                if (clickCount == 0) {
                    clickCount = 1;
                    lastClickTime = nowClickTime;
                } else if ((nowClickTime - lastClickTime) > 5000) {
                    clickCount = 0;
                    lastClickTime = 0;
                } else {
                    // Traced: taps 2 to 5 raise clickCount from 1 to 5, so the sixth tap within 5
                    // s of the first opens DebugMenuActivity and resets the state.
                    if (clickCount >= 5) {
                        clickCount = 0;
                        lastClickTime = 0;
                        // Reuses the activity's own intent with its target class changed, so any
                        // extras it carries go to the debug screen.
                        android.content.Intent intent = getIntent();
                        intent.setClass(LoginActivity.this,
                                DebugMenuActivity.class);
                        startActivity(intent);
                    } else {
                        ++clickCount;
                    }
                }
            }

        });
    }

    private int clickCount = 0;
    private long lastClickTime = 0;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sent on every edit of the code field; removing only the timer messages keeps any
            // pending request results.
            case HANDLER_TIMER_STOP:
                mTimeHint.setVisibility(View.INVISIBLE);
                mVoiceCode.setVisibility(View.GONE);
                mHandler.removeMessages(HANDLER_AUTO_TIMER);
                mHandler.removeMessages(HANDLER_TIMER_FIN);
                break;
            // arg1 holds the seconds left. Each message shows it and reposts itself one second
            // later with arg1 minus one, so 60 shows 60 down to 0 and then finishes.
            case HANDLER_AUTO_TIMER:
                int time = msg.arg1;
                mTimeHint.setText(time + "秒");
                if (time > 0) {
                    time--;
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(HANDLER_AUTO_TIMER, time, 0),
                            1000);
                } else {
                    mHandler.obtainMessage(HANDLER_TIMER_FIN).sendToTarget();
                }
                break;
            // When the countdown ends, the timer text becomes a clickable voice-code option, wired
            // back to mClick's timer_hint case.
            case HANDLER_TIMER_FIN:
                mTimeHint.setText("语音验证");
                mTimeHint.setTextColor(getResources().getColor(
                        R.color.main_tab_blue));
                mVoiceCode.setVisibility(View.VISIBLE);
                mTimeHint.setOnClickListener(mClick);
                break;
            case HANDLER_VOICE_SUCCESS:
                mHandler.removeCallbacksAndMessages(null);
                mTimeHint.setVisibility(View.INVISIBLE);
                mVoiceCode.setText(R.string.login_voice_send_hint);
                mVoiceCode.setTextColor(getResources().getColor(
                        R.color.main_tab_blue));
                break;
            // Clears any running countdown before starting a fresh 60-second one, so two chains
            // never run at once.
            case HANDLER_CODE_SUCCESS:
                mHandler.removeCallbacksAndMessages(null);
                mTimeHint.setVisibility(View.VISIBLE);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_AUTO_TIMER,
                        60, 0));
                break;
            // The voice option is offered right away instead of after the countdown.
            case HANDLER_CODE_FAIL:
                mHandler.removeCallbacksAndMessages(null);
                mTimeHint.setText("语音验证");
                mTimeHint.setTextColor(getResources().getColor(
                        R.color.main_tab_blue));
                mTimeHint.setVisibility(View.VISIBLE);
                mTimeHint.setOnClickListener(mClick);
                mVoiceCode.setVisibility(View.VISIBLE);
                mVoiceCode.setTextColor(getResources().getColor(
                        R.color.warm_red));
                mVoiceCode.setText("获取短信验证码失败，请尝试语音验证");
                break;
            case HANDLER_VOICE_FAIL:
                mTimeHint.setVisibility(View.INVISIBLE);
                mVoiceCode.setVisibility(View.VISIBLE);
                mVoiceCode.setTextColor(getResources().getColor(
                        R.color.warm_red));
                mVoiceCode.setText("获取语音验证码失败，请尝试用密码登陆");
                VoiceLimit = true;
                break;
            // With VoiceLimit set, the user is told only that the code or password was wrong;
            // otherwise the voice option is offered again.
            case HANDLER_LOGIN_FAIL:
                if (VoiceLimit) {
                    mTimeHint.setVisibility(View.INVISIBLE);
                    mVoiceCode.setText("验证码或密码错误。");
                } else {
                    mVoiceCode.setText("验证码或密码错误，请尝试语音验证.");
                    mTimeHint.setText("语音验证");
                    mTimeHint.setTextColor(getResources().getColor(
                            R.color.main_tab_blue));
                    mTimeHint.setVisibility(View.VISIBLE);
                    mTimeHint.setOnClickListener(mClick);
                }
                mVoiceCode.setTextColor(getResources().getColor(R.color.warm_red));
                mVoiceCode.setVisibility(View.VISIBLE);
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                break;
            case HANDLER_LOGIN_SUCCESS:
                // Stores the number as a future hint, saves the user id, sets and persists the
                // current customer, and sets up the messaging context, all before opening
                // MainActivity and finishing.
                if (pro != null) {
                    Log.i("log_ren", "start initLoginCount");
                    initLoginCount();
                    Store.addPhoneHint(phoneNumber);
                    Log.i("log_ren",
                            "start Store.saveSharedPreferenceString(Store.USER_ID, pro.id);");
                    Store.saveSharedPreferenceString("user_id", pro.id);
                    Log.i("log_ren", "set current user to pro");
                    CartierApplication.mCurrentUser = pro;
                    Log.i("log_ren", "saveCurrentCustomer");
                    CartierApplication.saveCurrentCustomer();
                    Log.i("log_ren", "initRongyun");
                    RongyunContext.getInstance().init(this);
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                break;
            case HANDLER_ACCOUNT_ERROR:
                mTimeHint.setVisibility(View.INVISIBLE);
                mVoiceCode.setVisibility(View.VISIBLE);
                mVoiceCode.setText("账号异常，请联系客服：400-000-0000");
                break;
            case HANDLER_ERROR:
                mTimeHint.setVisibility(View.INVISIBLE);
                mVoiceCode.setVisibility(View.VISIBLE);
                // An empty or null message from logInBX is shown as a timeout text, and any other
                // text is shown as the server sent it.
                if(TextUtils.isEmpty((String)msg.obj)){
                    mVoiceCode.setText("请求超时");
                }else{
                    mVoiceCode.setText((String) msg.obj);
                }
                
                break;
        }
        // Returning false lets Handler's own handleMessage run as well after this callback.
        return false;
    }

    @Override
    public void onBackPressed() {
        // On the code screen, Back returns to the phone screen and drops pending messages. On the
        // phone screen, it ends the process after 50 ms.
        if (!isLoginView) {
            initLoginView();
            mHandler.removeCallbacksAndMessages(null);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 50);
        }

    }

    /**
     * Reads the stored counter, adds one and writes it back.
     */
    private void initLoginCount() {
        int loginCount = Store.getSharedPreferenceInteger("login_count");
        loginCount++;
        Store.saveSharedPreferenceInteger("login_count", loginCount);
    }
    
    /**
     * A Timer thread calls showSoftInput after 500 ms, which comes after the layout set by
     * setContentView. Cancelling the timer in run() ends that thread after its one use.
     */
    public void showKeyBoard(final EditText editText){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 500);
    }
    
    @Override 
    public void onDestroy() {
        // Dismisses a dialog that may still be showing if the activity is destroyed in the middle
        // of a request.
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss(); 
        }
        super.onDestroy(); 
    }
}
