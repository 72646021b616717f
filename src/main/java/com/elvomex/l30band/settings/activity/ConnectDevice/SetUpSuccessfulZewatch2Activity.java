/*
 * Confirms that setup is complete. On creation it compares the stored device firmware version with
 * the stored server version and opens UpdateFirmware when the device is older. The next button,
 * the toolbar back and the system back all broadcast ALL_FINISH, open MainActivity and finish this
 * screen.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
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
import com.elvomex.l30band.utils.Logger;

public class SetUpSuccessfulZewatch2Activity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = SetUpSuccessfulZewatch2Activity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth2_done_set_up1);
        ((ImageView) findViewById(R.id.iv_set_up)).setImageResource(R.drawable.watch);
        ((TextView) findViewById(R.id.tv_text_title)).setText(getResourcesString(R.string.Aphoneiconwill));
        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView mTvTitle = (TextView) findViewById(R.id.title_text);
        mTvTitle.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
        TextView mTv = (TextView) findViewById(R.id.text);
        //设置 完成
        mTv.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)) + " " + getResourcesString(R.string.Done).toLowerCase());
        Button next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setText(getResourcesString(R.string.start_now));
        check();
    }

    // 设备固件版本低于服务器版本时进入固件升级页面
    private void check() {
        // -1 marks a version as unknown. A version that is empty or fails to parse keeps -1, and
        // that suppresses the update screen.
        double sver = -1;
        double bver = -1;
        String bind_version = L30BandApplication.getInstance().getSpDeviceVersion("");
        Logger.msg(TAG, "   " + L30BandApplication.getInstance().getSpDeviceVersion(""));
        String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
        Logger.msg(TAG, "   " + L30BandApplication.getInstance().getSpDeviceVersion("") + "    " + server_version);
        // The server version is parsed first. If it throws, the device version is never parsed, so
        // bver stays -1 and no update is offered.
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
        // Example: device "1.2" and server "1.3" parse to 1.2 < 1.3, so the update screen opens.
        // Device "1.3" and server "1.3" open nothing, and so does an unknown side.
        if (bver < sver && sver != -1 && bver != -1) {
            Intent intent = new Intent(SetUpSuccessfulZewatch2Activity.this, UpdateFirmware.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                sendBroadcast(new Intent(ALL_FINISH));
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.next_btn:
                // The next button leaves the flow the same way back does.
                sendBroadcast(new Intent(ALL_FINISH));
                startActivity(new Intent(SetUpSuccessfulZewatch2Activity.this, MainActivity.class));
                finish();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this method handles the whole exit itself.
        sendBroadcast(new Intent(ALL_FINISH));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
