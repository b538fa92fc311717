/*
 * Shows the user's authentication application state and offers a button to apply or reapply.
 * onCreateView caches the views, computes the padding multiplier and starts in the error state
 * with empty text. After that, the host calls setStatus with one of the status strings and a
 * reason. setStatus switches the visibility, text, padding and colour of the button, reason, image
 * and status views, and clears two tracking flags in Store for the passed and applying states.
 * setStatus reads the view fields, so it must not run before onCreateView.
 */
package com.jalsaria.cartier.ui.activity.intranet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.ui.activity.intranet.PostApplyActivity;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.utils.ViewUtils;

public class ApplyStatusFragment extends BaseFragment {

    public final static String AUTHENTICATE_STATUS_NONE = "none";
    public final static String AUTHENTICATE_STATUS_NOT_PASSED = "rejected";
    public final static String AUTHENTICATE_STATUS_PASSED = "passed";
    public final static String AUTHENTICATE_STATUS_IN_PROGRESS = "applying";
    public final static String AUTHENTICATE_STATUS_ERROR = "error";
    public final static int AUTHENTICATE_STATUS_LOADING = 4;

    private TextView button;
    private TextView reasonText;
    private ImageView statusImg;
    private TextView  statusText;
    /**
     * The value ViewUtils.getPixels returns for 1, used as a multiplier for the dp-style paddings
     * below; if it returns 3, a bottom padding of 55 becomes 165 pixels.
     */
    private int dipToPixTimes;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_apply_status, null);
        mContext = getActivity();
        button = (TextView)v.findViewById(R.id.button);
        reasonText = (TextView)v.findViewById(R.id.reason);
        statusImg = (ImageView)v.findViewById(R.id.certificate_img);
        statusText = (TextView)v.findViewById(R.id.certificate_text);
        dipToPixTimes = ViewUtils.getPixels(1, getActivity());
        // A null status falls through to the error branch, which hides the button and reason and
        // sets the status text to the empty reason, so the screen stays blank until a real status
        // is pushed in.
        setStatus(null, "");
        statusText.setText("");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the activity's own intent and only changes its target class, so whatever
                // extras this screen was started with are passed on to PostApplyActivity.
                Intent intent = getActivity().getIntent();
                intent.setClass(getActivity(), PostApplyActivity.class);
                startActivity(intent);
            }
        });
        return v;
    }


    public void setStatus(String status, String reason){

        // Null or empty input is treated as an error. A non-empty string matching no constant hits
        // no branch and leaves every view as it was.
        if (TextUtils.isEmpty(status)) {
            status = AUTHENTICATE_STATUS_ERROR;
        }

        if (status.equals(AUTHENTICATE_STATUS_NONE)) {

            button.setVisibility(View.VISIBLE);
            reasonText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("未认证");
            // Each branch sets all four paddings, because the views keep whatever a previous call
            // gave them.
            statusText.setPadding(0, 0, 0, 55*dipToPixTimes);
            statusText.setTextColor(0xff999999);
            button.setText("立即申请");
            statusImg.setVisibility(View.GONE);

        } else if (status.equals(AUTHENTICATE_STATUS_PASSED)) {

            button.setVisibility(View.GONE);
            reasonText.setVisibility(View.VISIBLE);
            reasonText.setText("车商内网即将开放，尽情期待");
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("已认证");
            statusText.setPadding(30*dipToPixTimes, 0, 0, 55*dipToPixTimes);
            statusText.setTextColor(0xff83d253);
            statusImg.setImageResource(R.drawable.car_net_success);
            statusImg.setVisibility(View.VISIBLE);
            // Only the passed and applying states reset these Store flags; the none and rejected
            // states leave them as they are.
            Store.resetTrackApplyStatus();
            Store.resetTrackApplyFail();

        } else if (status.equals(AUTHENTICATE_STATUS_IN_PROGRESS)) {

            button.setVisibility(View.GONE);
            reasonText.setVisibility(View.VISIBLE);
            reasonText.setText("工作人员会在2个工作日内告知您结果，客服电话：021-55501234转1000");
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("    审核中\n请耐心等待");
            statusText.setPadding(0, 30*dipToPixTimes, 0, 40*dipToPixTimes);
            statusText.setTextColor(0xff999999);
            statusImg.setVisibility(View.GONE);
            Store.resetTrackApplyStatus();
            Store.resetTrackApplyFail();

        } else if (status.equals(AUTHENTICATE_STATUS_NOT_PASSED)) {

            button.setVisibility(View.VISIBLE);
            reasonText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("申请未通过");
            statusText.setPadding(30*dipToPixTimes, 0, 0, 55*dipToPixTimes);
            button.setText("重新申请");
            // Only the rejected state shows the caller's reason in the reason view.
            reasonText.setText(reason);
            statusText.setTextColor(0xffff7676);
            statusImg.setImageResource(R.drawable.car_net_failed);
            statusImg.setVisibility(View.VISIBLE);

        } else if (status.equals(AUTHENTICATE_STATUS_ERROR)) {

            button.setVisibility(View.GONE);
            reasonText.setVisibility(View.GONE);
            // In the error state the reason goes into the status view instead. The status view's
            // visibility is not touched, so it keeps whatever an earlier call set.
            statusText.setText(reason);
            statusText.setPadding(0, 30*dipToPixTimes, 0, 40*dipToPixTimes);
            statusText.setTextColor(0xff999999);

            statusImg.setVisibility(View.GONE);
        }

    }
}
