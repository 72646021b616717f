/*
 * Walks the user through switching Bluetooth on before device setup. onCreate reads the optional
 * "flag" extra, which toNext later forwards unchanged. Tapping next either goes on at once, if
 * Bluetooth is already on, or opens the system enable dialog. onActivityResult continues only when
 * that dialog returns RESULT_OK. toNext picks the next screen from the application's isBlutootch4
 * setting.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.CommentUtil;
import com.teltetra.common.utils.ToastUtils;

/**
 * 开启蓝牙界面
 * Asks for Bluetooth to be switched on, then goes to the BLE device list (BLE band) or straight to
 * the phone settings step (classic band), forwarding flag.
 */
public class EnablebluetoothActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * The request code is matched in onActivityResult, so both places must use this constant.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Stays null when the activity was started without extras. The null is then forwarded to the
     * next screen as is.
     */
    private String flag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enable_bluetooth);
        // getExtras returns null when the intent carries no extras, so the check avoids reading
        // from null.
        if (getIntent().getExtras() != null) {
            flag = getIntent().getExtras().getString("flag");
        }
        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.next_btn:
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.isEnabled()) {
                    toNext();
                } else {
                    // The user's answer comes back through onActivityResult with this request
                    // code.
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // RESULT_OK means the user turned Bluetooth on. Any other result shows the toast and
            // stays on this screen, so next can be tapped again.
            if (resultCode == RESULT_OK) {
                toNext();
            } else {
                ToastUtils.showTextToast(this, getResourcesString(R.string.EnableBluetooth));
            }
        }
    }

    private void toNext() {
        // true leads to the BLE device list, and false skips to the phone settings step.
        Class<?> next = L30BandApplication.getInstance().isBlutootch4()
                ? SelectL30BPlusActivity.class : SettingsPhoneActivity4.class;
        // This activity is not finished, so pressing back on the next screen returns here.
        startActivity(new Intent(this, next).putExtra("flag", flag));
    }
}
