/*
 * Handles the forgot-password screen: it collects an email address, checks it and sends a reset
 * request. The reset button first rejects a blank field, then a badly formed address, and only
 * then calls forgetPasswdData. That method builds a form-style POST body and starts the inherited
 * exchangeBase with request type "3". The reply comes back through onParseDataRun and
 * onAfterUIRun, which map the "result" code to a success or failure toast.
 */
package com.elvomex.l30band.login.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.R;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.Logger;

import java.util.HashMap;

public class ForgotYourPasswordActivity extends BaseActivity {
	private TextView title_text;
	private Button reset_password_btn;
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_your_password);
		reset_password_btn = (Button)findViewById(R.id.reset_password_btn);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView)findViewById(R.id.title_text);
		email = (EditText)findViewById(R.id.email);
		title_text.setText(getResourcesString(R.string.app_name));
		reset_password_btn.setOnClickListener(new mOnClickListener());
	}
	/**
	 * A single listener class tells the back control and the reset button apart by view id, and
	 * each setOnClickListener call gets its own instance.
	 */
	private class mOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.reset_password_btn:
				// The blank check runs before the format check, so an empty field shows the
				// input-mailbox message instead of the wrong-format one.
				if(GeneralUtils.isNull(email.getText().toString())){
					ToastUtils.showTextToast(ForgotYourPasswordActivity.this, getResourcesString(R.string.InputMailbox));
				}else{
					if(GeneralUtils.isEmail(email.getText().toString())){
						forgetPasswdData();
					}else{
						ToastUtils.showTextToast(ForgotYourPasswordActivity.this, getResourcesString(R.string.WrongMailFormat));
					}
					
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	private void forgetPasswdData(){
		ExchangeBean loginBean = new ExchangeBean();
		String url = "http://app.example/sport/api/forgot_passwd?";
		String postContent = "email=" + email.getText().toString() + "&client=android";
		loginBean.setUrl(url);
		Logger.msg(url+postContent);
		loginBean.setPostContent(postContent);
		// request type code of the forgot-password call
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
	}
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------"+result.getCallBackContent());
		Logger.msg("--------------------"+result.getCallBackContent());
		// Parsing is skipped when there is no reply content, and onAfterUIRun then shows the
		// server-busy message.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.forgetPasswdData(result);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if(result.getCallBackContent() == null){
			ToastUtils.showTextToast(getApplicationContext(), getResourcesString(R.string.ServerBusy));
		}else{
			// The parse result is read as a string map with a "result" key, where "0" closes the
			// screen after a success toast and any other code shows the failure toast.
			HashMap<String, String> map = (HashMap<String, String>)result.getParseBeanClass();
			if(map.get("result").equals("0")){
				ToastUtils.showTextToast(this, getString(R.string.Successfully));
				finish();
			}else if(map.get("result").equals("4001")){
				ToastUtils.showTextToast(this, getString(R.string.Failed));
			}else{
				ToastUtils.showTextToast(this, getString(R.string.Failed));
			}
		}
	}

}
