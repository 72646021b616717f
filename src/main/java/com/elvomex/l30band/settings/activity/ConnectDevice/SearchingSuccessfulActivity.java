/*
 * Shows the result screen after a band has been found and bound, and decides where the user goes
 * next. onCreate picks the image, title text and arrow for the device kind reported by
 * isBlutootch4(). For the other kind it also runs check(), which may open the firmware update
 * screen. It then reads the "type" extra into a field. Every way out of the screen (the back area,
 * the next button and the system back key) goes through toMain(), which uses that field to choose
 * the next screen. In the "2" case toMain() also sets the static BIND_STATUS flag before sending
 * the ALL_FINISH broadcast.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.UpdateFirmware;
import com.elvomex.l30band.utils.CommentUtil;

public class SearchingSuccessfulActivity extends BaseActivity {

    /**
     * Static so that another screen can read it after this activity is gone;
     * UnBindActivity.onResume checks it for BIND_OK and then sets it back to null.
     */
    public static String BIND_STATUS;
    public static String BIND_OK = "BIND_BAND_OK";
    public static String BIND_ERR = "BIND_BAND_ERR";
    private Button next_btn;
    private TextView title_text;
    /**
     * Copied from the "type" extra in onCreate; it stays null when the activity was started
     * without extras.
     */
    private String type;
    private ImageView right_img1;
    private ImageView mWatchImg;
    private String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_successful);
        findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new mOnClickListener());
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
        right_img1 = (ImageView) findViewById(R.id.right_img1);
        mWatchImg = (ImageView) findViewById(R.id.watch_img);
        TextView setup_title_text1 = (TextView) findViewById(R.id.setup_title_text1);
        TextView setup_title_text2 = (TextView) findViewById(R.id.setup_title_text2);
        // The BLE4 kind hides the arrow and the first title line and shows the second title line;
        // the other kind does the opposite and also gets the firmware check.
        if (L30BandApplication.getInstance().isBlutootch4()) {
            right_img1.setVisibility(View.GONE);
            mWatchImg.setBackgroundResource(R.drawable.bind_l30bplus_success);
            setup_title_text1.setVisibility(View.GONE);
            setup_title_text2.setVisibility(View.VISIBLE);
        } else {
            right_img1.setVisibility(View.VISIBLE);
            mWatchImg.setBackgroundResource(R.drawable.watch_1);
            setup_title_text1.setVisibility(View.VISIBLE);
            setup_title_text2.setVisibility(View.GONE);
            check();
        }
        // 得到跳转到该Activity的Intent对象
        Intent intent = getIntent();
        // 得到intent的Bundle对象
        Bundle bundle = intent.getExtras();
        // getExtras() returns null when no extras were put, so the guard keeps type null and
        // toMain() then takes its last branch.
        if (bundle != null) {
            type = bundle.getString("type");
        }

    }

    /**
     * Compares the firmware version stored for the bound device with the latest server version,
     * both parsed as doubles, where -1 means missing or unparsable. For example, server "1.5" and
     * device "1.2" give 1.2 < 1.5, so UpdateFirmware starts; an empty device version leaves bver
     * at -1 and nothing starts. If parsing the server value throws, the device value is never
     * parsed, so both checks stop the update.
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
        // Both -1 tests are needed: without them a missing device version (-1) would always count
        // as older than any real server version.
        if (bver < sver && sver != -1 && bver != -1) {
            Log.e(TAG, "***********************版本小于" + sver);
            Intent intent = new Intent(SearchingSuccessfulActivity.this, UpdateFirmware.class);
            startActivity(intent);
        }
    }

    /**
     * Both the back area and the next button lead to the same place, so leaving the screen by
     * either one finishes the setup in the same way.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    toMain();
                    break;
                case R.id.next_btn:
                    toMain();
                    break;
            }
        }
    }

    /**
     * Chooses the next screen from type. "2" also sets BIND_STATUS, "3" does not, and any other
     * value, null included, first saves the last login email and password. In each case the next
     * screen is MainActivity or SetUpCallActivity, depending on the device kind.
     */
    private void toMain() {
        if (type != null && type.equals("2")) {
            BIND_STATUS = BIND_OK;
            if (!L30BandApplication.getInstance().isBlutootch4())
                startActivity(new Intent(SearchingSuccessfulActivity.this, MainActivity.class));
            else
                startActivity(new Intent(SearchingSuccessfulActivity.this, SetUpCallActivity.class));
            // The ALL_FINISH broadcast is sent after the next screen has been started, never
            // before it.
            sendBroadcast(new Intent(ALL_FINISH));
        } else if (type != null && type.equals("3")) {
            if (!L30BandApplication.getInstance().isBlutootch4())
                startActivity(new Intent(SearchingSuccessfulActivity.this, MainActivity.class));
            else
                startActivity(new Intent(SearchingSuccessfulActivity.this, SetUpCallActivity.class));
            sendBroadcast(new Intent(ALL_FINISH));
        } else {
            // 存用户名,密码等
            L30BandApplication.getInstance().sp.edit().putString("KeyLastLoginUsername", L30BandApplication.getInstance().user.getEmail()).commit();
            // Each write is committed on its own, so the email and the password are stored as two
            // separate synchronous writes.
            L30BandApplication.getInstance().sp.edit().putString("KeyLastLoginPwd", L30BandApplication.getInstance().user.getPassWord()).commit();
            String flag = getIntent().getStringExtra("flag");
            // When the caller passed a "flag" extra, no new screen is started; only the ALL_FINISH
            // broadcast is sent.
            if (flag != null) {
                sendBroadcast(new Intent(ALL_FINISH));
            } else {
                if (!L30BandApplication.getInstance().isBlutootch4())
                    startActivity(new Intent(SearchingSuccessfulActivity.this, MainActivity.class));
                else
                    startActivity(new Intent(SearchingSuccessfulActivity.this, SetUpCallActivity.class));
                sendBroadcast(new Intent(ALL_FINISH));
            }
        }
    }

    /**
     * Replaces the default finish-on-back, so the system back key takes the same path as the
     * on-screen buttons.
     */
    @Override
    public void onBackPressed() {
        toMain();
    }
}
