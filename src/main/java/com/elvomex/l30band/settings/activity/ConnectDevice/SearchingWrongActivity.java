/*
 * Shows the screen for a failed device search or bind. On creation it clears the stored server
 * info preference and the application's in-memory MAC address, so the failed attempt leaves no
 * device address behind. It also picks the failure image from the "isl30b" preference. Both the
 * back area and the set-up button finish the activity, which returns the user to the previous
 * screen. check() compares the bound firmware version with the server version in the same way as
 * on the success screen.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.home.activity.UpdateFirmware;
import com.elvomex.l30band.utils.CommentUtil;

public class SearchingWrongActivity extends BaseActivity {

    private Button set_up_btn;
    private TextView title_text;
    private String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_failed);
        // commit() writes the cleared value synchronously, so the preference is already empty
        // before the layout finishes loading.
        L30BandApplication.getInstance().sp.edit().putString("keyServerInfo", null).commit();

        L30BandApplication.getInstance().macDeviceAddress = null;

        findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        set_up_btn = (Button) findViewById(R.id.set_up_btn);
        set_up_btn.setOnClickListener(new mOnClickListener());

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));

        // "isl30b" defaults to true, so when the preference was never written the wrong_watch
        // image is shown.
        findViewById(R.id.watch_img).setBackgroundResource(L30BandApplication.sp.getBoolean("isl30b", true) ? R.drawable.wrong_watch : R.drawable.bind_l30bplus_fial);
    }

    /**
     * Parses both version strings as doubles, with -1 meaning missing or unparsable, and opens
     * UpdateFirmware only when both are known and the device's version is lower, e.g. 1.2 against
     * 1.5.
     */
    private void check() {
        double sver = -1;
        double bver = -1;
        String bind_version = L30BandApplication.getInstance().getSpDeviceVersion("");
        String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
        try {
            if (!"".equals(server_version)) {
                sver = Double.parseDouble(server_version);
            }
            if (!"".equals(bind_version)) {
                bver = Double.parseDouble(bind_version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "--服务器固件最新版本为:" + server_version);
        Log.e(TAG, "----------------------bver:" + bver);
        if (bver < sver && sver != -1 && bver != -1) {
            Log.e(TAG, "***********************版本小于" + sver);
            Intent intent = new Intent(SearchingWrongActivity.this, UpdateFirmware.class);
            startActivity(intent);
        }
    }

    /**
     * Both buttons just close this screen; neither starts a new search.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    finish();
                    break;
                case R.id.set_up_btn:
                    getIntent().getStringExtra("flag");
                    finish();
                    break;

            }
        }
    }

}
