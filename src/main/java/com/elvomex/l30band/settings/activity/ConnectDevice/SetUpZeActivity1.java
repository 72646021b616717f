/*
 * Entry screen of the watch setup flow. It shows a watch image chosen by the stored "isl30b"
 * preference. The setup button opens EnablebluetoothActivity2 and carries the optional "flag"
 * extra. On creation, when isBlutootch4 is false and a device id is present, UpdateFirmware opens
 * straight away. showDial builds a prompt that can't be cancelled. Both of its buttons store
 * "isshow" as "0", and the download button also opens WebViewActivity.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.GeneralUtils;

public class SetUpZeActivity1 extends BaseActivity {
    private Button set_up_btn;
    private TextView title_text;
    /**
     * Non-null only when the screen is launched with a "flag" extra. It decides where back goes
     * and is passed on to the next step.
     */
    private String flag = null;
    private ImageView mWatchImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up);
        if (this.getIntent().getExtras() != null) {
            flag = this.getIntent().getExtras().getString("flag");
        }
        set_up_btn = (Button) findViewById(R.id.set_up_btn);
        set_up_btn.setOnClickListener(new mOnClickListener());
        set_up_btn.setText(getResourcesString(R.string.SETUPZeWatch));
        //返回
        findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
        mWatchImg = (ImageView) findViewById(R.id.watch_img);
        //关于手表刷固件
        if (!L30BandApplication.getInstance().isBlutootch4()) {
            if (!GeneralUtils.isNull(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                //更新手表的固件版本
                Intent intent = new Intent(SetUpZeActivity1.this, UpdateFirmware.class);
                startActivity(intent);
            }
        }
        // When "isl30b" is missing it defaults to true, which shows watch_1.
        mWatchImg.setBackgroundResource(L30BandApplication.getInstance().sp.getBoolean(
                "isl30b", true) ? R.drawable.watch_1
                : R.drawable.bind_l30bplus1);

    }

    /**
     * A single listener class handles both buttons by view id; each button gets its own instance.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_up_btn:
                    // A null flag is still put as an extra under "flag", so the next screen reads
                    // it back as null.
                    startActivity(new Intent(SetUpZeActivity1.this,
                            EnablebluetoothActivity2.class).putExtra("flag", flag));
                    break;
                case R.id.rl_back:
                    // With a flag, MainActivity is opened before finishing. Without one, finishing
                    // only returns to whatever screen lies below in the back stack.
                    if (flag != null) {
                        startActivity(new Intent(SetUpZeActivity1.this,
                                MainActivity.class));
                    }

                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 提示需要升级固件
     */
    private void showDial() {
        System.out.println("*********************");
        Dialog dialog = new Dialog(this);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog
                .setMessage(getResourcesString(R.string.Firmware_upgrade_required));
        // Cancelable is false, so the back key won't dismiss the dialog and the user must press
        // one of its buttons.
        alertDialog.setCancelable(false);
        alertDialog.setButton(getResourcesString(R.string.Download_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // commit writes the preference synchronously before WebViewActivity is started.
                L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
                Intent intent = new Intent(SetUpZeActivity1.this, WebViewActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.setButton2(getResourcesString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                L30BandApplication.getInstance().sp.edit()
                        .putString("isshow", "0").commit();
            }
        });
        alertDialog.show();

    }

}
