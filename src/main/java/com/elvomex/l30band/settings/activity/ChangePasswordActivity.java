/*
 * Shows a change-password screen as a fragment, checks the old, new and repeated password fields
 * on the device, then posts the change to the server and, when the reply's result is "0", stores
 * the new password. The shared click listener checks the fields in a fixed order and calls
 * modifyPassword only when every check passes. That method hands a form-encoded request to
 * exchangeBase, whose callbacks run onParseDataRun to parse the reply and then onAfterUIRun to act
 * on it. The fragment keeps one inflated view across repeated onCreateView calls.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.GeneralUtils;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseFragment {
	private View view;
	private RelativeLayout newpassword_layout, bg_rl, oldpassword_layout,
			repated_password_layout;
	private TextView title_text;
	private EditText newpassword_edit, repeated_password_edit,
			oldpassword_edit;
	private Button edit_password_btn;
	private FragmentManager fm;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this fragment's manager to entry 3 of MainActivity's shared fragment stack array
		// before any view is built, so that stack entry works with this fragment's manager.
		fm = getFragmentManager();
		MainActivity.fragmentStackArray.get(3)
				.setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and wired only on the first call; later calls reuse the cached
		// view and its listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.change_password, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.ChangePassword));
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			edit_password_btn = (Button) view
					.findViewById(R.id.edit_password_btn);
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			oldpassword_layout = (RelativeLayout) view
					.findViewById(R.id.oldpassword_layout);
			newpassword_layout = (RelativeLayout) view
					.findViewById(R.id.newpassword_layout);
			repated_password_layout = (RelativeLayout) view
					.findViewById(R.id.repated_password_layout);
			oldpassword_edit = (EditText) view
					.findViewById(R.id.oldpassword_edit);
			repeated_password_edit = (EditText) view
					.findViewById(R.id.repeated_password_edit);
			newpassword_edit = (EditText) view
					.findViewById(R.id.newpassword_edit);
			// The three row layouts and bg_rl share the listener but have no case in onClick, so
			// their clicks fall through the switch and change nothing.
			repated_password_layout.setOnClickListener(new mOnClickListener());
			oldpassword_layout.setOnClickListener(new mOnClickListener());
			newpassword_layout.setOnClickListener(new mOnClickListener());
			edit_password_btn.setOnClickListener(new mOnClickListener());
			bg_rl.setOnClickListener(new mOnClickListener());
		} else {
			// A reused view may still hang on its previous parent, and a view that has a parent
			// cannot be added to a new container, so it is detached first.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;

			case R.id.edit_password_btn:
				// Checks run in order and stop at the first failure, showing one toast: empty old
				// password, old password not equal to the cached user's, empty new password, new
				// length outside 6 to 16, empty repeat, then repeat not equal to new. For example,
				// a new password "abc12" has length 5, so the Password6to16 toast shows and the
				// repeat field is never checked.
				if (GeneralUtils.isNull(oldpassword_edit.getText().toString())) {
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.InputOldPassword));
				} else if(!oldpassword_edit.getText().toString().equals(L30BandApplication.getInstance().user.getPassWord())) {
						ToastUtils.showTextToast(getActivity(),
								getResourcesString(R.string.OldIncorrect));
				} else if (GeneralUtils.isNull(newpassword_edit.getText()
						.toString())) {
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.MInputNewPassword));
				} else if (newpassword_edit.getText().toString().length() < 6
						|| newpassword_edit.getText().toString().length() > 16) {
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Password6to16));
				} else if (GeneralUtils.isNull(repeated_password_edit.getText()
						.toString())) {
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.InputRepeatedPassword));
				} else if (!newpassword_edit
						.getText()
						.toString()
						.equals(repeated_password_edit.getText().toString())) {
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.NotConformity));
				} else {
					modifyPassword();
				}
				break;
			}
		}

	}
	
	private void modifyPassword() {
		ExchangeBean loginBean = new ExchangeBean();
		String url = "http://app.example/sport/api/modify_password?";
		// Both passwords go through Uri.encode, so characters such as & or = inside them cannot
		// split the form body into extra fields.
		String postStringSub = "accountId="
				+ L30BandApplication.getInstance().user.getId()
				+ "&oldPassword=" +  Uri.encode(oldpassword_edit.getText().toString())
				+ "&newPassword=" + Uri.encode(newpassword_edit.getText().toString());
		loginBean.setUrl(url);
		loginBean.setPostContent(postStringSub);
		// The request type is set on the shared exchangeBase just before start, so it applies to
		// this request.
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
	}
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-------------"+result.getCallBackContent());
		// Parsing is skipped when the reply has no content; onAfterUIRun then treats that null
		// content as the server-busy case.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.forgetPasswdData(result);
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.ServerBusy));
		} else {
			// Reads back the parse result as a map of strings, the form onAfterUIRun expects after
			// onParseDataRun has parsed a non-null reply.
			HashMap<String, String> map = (HashMap<String, String>) result
					.getParseBeanClass();
			// Only a result of "0" counts as success; any other value shows no message and leaves
			// the screen open.
			if (map.get("result").equals("0")) {
				String newPassword = newpassword_edit.getText().toString();
				L30BandApplication.getInstance().user.setPassWord(newPassword);
				// The new password is written under both preference keys, so later reads of either
				// key get the same value; commit writes the change before returning.
				L30BandApplication.getInstance().sp.edit().putString("password", newPassword).putString("KeyLastLoginPwd", newPassword).commit();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				MainActivity.popBackStack();
			}
		}
	}
}
