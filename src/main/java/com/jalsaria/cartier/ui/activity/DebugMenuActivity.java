/*
 * Debug screen for choosing the server base URL that CartierClient uses. The URL list is stored as
 * a string set under "url_list" in the "debug_url" preferences and mirrored in mUrls. mUrls backs
 * the picker: each picker index is a position in the list, and the formatter turns that index into
 * the URL text. The add and delete buttons change both the stored set and mUrls, then reset the
 * picker range to match. The set button passes the selected URL to CartierClient.changeBaseUrl.
 */
package com.jalsaria.cartier.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.StringDataPicker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class DebugMenuActivity extends BaseActivity {

    private StringDataPicker mDataPicker;
    private Button mAddBtn;
    private Button mDeleteBtn;
    private Button mSetBtn;
    /**
     * Picker values are indexes into this list, so it must stay in step with the picker's max
     * value after each add or delete.
     */
    private ArrayList<String> mUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_menu);

        SharedPreferences sp = getSharedPreferences("debug_url", MODE_PRIVATE);
        Set<String> urls = sp.getStringSet("url_list", null);
        // On first run, or when the list is empty, four fixed URLs are seeded and saved. A
        // LinkedHashSet keeps them in insertion order.
        if (urls == null || urls.size() == 0) {
            urls = new LinkedHashSet<String>();
            urls.add(CartierClient.BASE_URL);
            urls.add("http://www.staging.example/");
            urls.add("http://www.dev1.example/");
            urls.add("http://www.dev2.example/");

            SharedPreferences.Editor editor = sp.edit();
            editor.putStringSet("url_list", urls);
            editor.commit();
        }
        // The set is copied into a list so the picker can address entries by position; the order
        // follows the set's iteration order.
        mUrls = new ArrayList<String>(urls);
        ActionbarUtil.init(this,3);
        mDataPicker = (StringDataPicker) findViewById(R.id.numberPicker);
        mDataPicker.setFormatter(new StringDataPicker.Formatter() {
            @Override
            public String format(int value) {
                // Maps a picker index to its URL; for example, with the four seeded entries, value
                // 1 shows the second URL.
                return mUrls.get(value);
            }
        });
        // The range is 0 to size - 1; four entries give 0..3.
        mDataPicker.setMaxValue(mUrls.size() - 1);
        mDataPicker.setMinValue(0);
        mDataPicker.setFocusable(true);
        mDataPicker.setFocusableInTouchMode(true);

        setClickListeners();

    }

    private void setClickListeners() {
        mAddBtn = (Button) findViewById(R.id.add_url);
        mDeleteBtn = (Button) findViewById(R.id.delete_url);
        mSetBtn = (Button) findViewById(R.id.set_url);

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(DebugMenuActivity.this);
                builder.setTitle("请输入新的URL");


                // Set up the input
                final EditText input = new EditText(DebugMenuActivity.this);
                // The input is prefilled with the prefix that the validation below requires.
                input.setText("http://www.");
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        if (!TextUtils.isEmpty(text) &&
                                text.startsWith("http://www.") &&
                                text.length() > "http://www.".length()) {
                            mUrls.add(text);
                            mDataPicker.setMaxValue(mUrls.size() - 1);
                            mDataPicker.invalidate();
                            // The max value is raised before setValue, so the new last index is in
                            // range and the added URL becomes the selection.
                            mDataPicker.setValue(mUrls.size() - 1);

                            SharedPreferences sp = getSharedPreferences("debug_url", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The set from getStringSet is copied into a new set before adding,
                            // because SharedPreferences says the returned instance must not be
                            // modified.
                            Set<String> urls = new LinkedHashSet<String>();
                            urls.addAll(sp.getStringSet("url_list", null));
                            urls.add(text);
                            editor.putStringSet("url_list", urls);
                            editor.commit();
                        } else {
                            Toast.makeText(DebugMenuActivity.this, "不正确的的url格式！应以http://www.开头！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();


            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry equal to CartierClient.DEFAULT_BASE_URL can never be removed; trying
                // shows a toast and opens no dialog.
                if (mUrls.get(mDataPicker.getValue()).equals(CartierClient.DEFAULT_BASE_URL)) {
                    Toast.makeText(DebugMenuActivity.this, "这是默认的地址不能删除！", Toast.LENGTH_SHORT).show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DebugMenuActivity.this);
                    builder.setTitle("确认删除？");

                    // Set up the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = getSharedPreferences("debug_url", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            Set<String> urlsOld = new LinkedHashSet<String>(sp.getStringSet("url_list", null));
                            Set<String> urls = new LinkedHashSet<String>();
                            // The stored copy is edited by URL text, while mUrls below is edited
                            // by position.
                            urlsOld.remove(mUrls.get(mDataPicker.getValue()));
                            urls.addAll(urlsOld);
                            editor.putStringSet("url_list", urls);
                            editor.commit();

                            // getValue returns an int, so this calls List.remove(int) and removes
                            // by index, not by object.
                            mUrls.remove(mDataPicker.getValue());
                            // Lowering the max value after removal keeps the picker from pointing
                            // past the end when the last entry was deleted.
                            mDataPicker.setMaxValue(mUrls.size() - 1);
                            mDataPicker.invalidate();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
        });

        mSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the selection through CartierClient; this method does not save it to
                // preferences.
                CartierClient.changeBaseUrl(mUrls.get(mDataPicker.getValue()));
                Toast.makeText(DebugMenuActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled, though nothing is done for it; other items go
        // to the default handling.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
