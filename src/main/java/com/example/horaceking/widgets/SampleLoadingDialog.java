package com.example.horaceking.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a screen of the camera module works.
 */
public class SampleLoadingDialog extends Dialog {

    private SampleLoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    public static SampleLoadingDialog getInstance(Context context) {
        return new SampleLoadingDialog(context);
    }
}
