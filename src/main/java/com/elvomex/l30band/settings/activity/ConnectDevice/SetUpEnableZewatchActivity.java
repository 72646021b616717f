package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.CommentUtil;

/**
 * Step 2 of the call setup: tells to pair the band with the phone in the system Bluetooth settings so it
 * can take calls, then finish the setup on SetUpSuccessfulZewatch2Activity.
 */
public class SetUpEnableZewatchActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_enable_zewatch);
        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView mTvTitle = (TextView) findViewById(R.id.title_text);
        mTvTitle.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
        ((TextView) findViewById(R.id.text)).setText(getResourcesString(R.string.GototheBluetooth));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back returns to the previous setup step.
                finish();
                break;
            case R.id.next_btn:
                // Next does not check the pairing. This screen is not finished, so Back from the
                // next step returns here.
                startActivity(new Intent(this, SetUpSuccessfulZewatch2Activity.class));
                break;
            default:
                break;
        }
    }
}
