/*
 * Shows a PriceSelectWidget as the whole screen for choosing a wanted price range, prefilled from
 * the ArrayValueMetaData in the "intent_price" extra. The widget reports the chosen range by
 * sending a Message to the handler. The handler returns the range to the caller under "intent_key"
 * with RESULT_OK and closes the activity.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.PriceSelectWidget;

/**
 * 求购，价格选择
 */
public class PurchasePriceActivity extends BaseActivity {

    FragmentTransaction ft;
    private Fragment mCarListFragment;
    final String title = "发布求购";
    private ArrayValueMetaData priceModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PriceSelectWidget priceSelectWidget =new  PriceSelectWidget(this);
        priceModel = (ArrayValueMetaData)getIntent().getSerializableExtra("intent_price");
        priceSelectWidget.setType(1);
        priceSelectWidget.setHandler(handler);
        // The previous price fills the bounds again; "0" stands for a bound left empty.
        if (priceModel != null) {
            // Index 0 of priceModel.value fills the minimum field and index 1 the maximum, so
            // value needs at least two entries; for example {"0","20"} leaves the minimum blank
            // and shows 20 as the maximum.
            int[] bounds = { R.id.price_edit_min, R.id.price_edit_max };
            for (int i = 0; i < bounds.length; i++) {
                if (!"0".equals(priceModel.value[i])) {
                    ((EditText) priceSelectWidget.findViewById(bounds[i])).setText(priceModel.value[i]);
                }
            }
        }
        setContentView(priceSelectWidget);
        ActionbarUtil.init(this,3);
        ActionbarUtil.setTitle(this,title);
    }
    /**
     * The handler expects msg.obj to be an ArrayValueMetaData, and any message it receives ends
     * the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            priceModel = (ArrayValueMetaData)msg.obj;
            Intent intent = new Intent();
            intent.putExtra("intent_key",priceModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
