/*
 * Shows one step of the setup flow. The next button opens SetUpEnableZewatchActivity. Either the
 * toolbar back or the system back broadcasts ALL_FINISH, opens MainActivity and closes this
 * screen, which leaves the flow.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.utils.CommentUtil;

public class SetUpCallActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth2_set_up1);
        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView mTvTitle = (TextView) findViewById(R.id.title_text);
        mTvTitle.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
        TextView mTv = (TextView) findViewById(R.id.text);
        mTv.setText(getResourcesString(R.string.user_zewatch_recorcall).replace("ZeWatch", "ZeWatch³"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The ALL_FINISH broadcast goes out before MainActivity is started and this
                // activity finishes.
                sendBroadcast(new Intent(ALL_FINISH));
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.next_btn:
                startActivity(new Intent(this, SetUpEnableZewatchActivity.class));
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the same exit path as the toolbar back button.
        super.onBackPressed();
        sendBroadcast(new Intent(ALL_FINISH));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
