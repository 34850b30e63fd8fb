/*
 * Collects a user name and password and runs NetWork.NetWorkLogin. NetWorkLogin.parse stores the
 * session user in Utils before the finish listener runs. So on code 1 the listener can commit the
 * device id, save the account from Utils.GetUserInfo() into the prefs "login", and dismiss the
 * dialog. mWaitingDialog marks a login in flight and blocks a second one.
 */
package pocket.xdf.userInfo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/**
 * Login form as a dialog, for screens that need a user. It dismisses itself after a login; the
 * caller checks Utils.GetUserInfo() when it closes, as it also closes without one.
 */
public class LoginDialog extends Dialog {

	private EditText txtname;
	private EditText txtpwd;
	ProgressDialog mWaitingDialog;

	public LoginDialog(Context context) {
		super(context);
		setTitle("登录");
		setContentView(R.layout.login);
		txtname = (EditText) findViewById(R.id.txtname);
		txtpwd = (EditText) findViewById(R.id.txtpwd);
		// The user name saved by the last login or registration is filled in.
		txtname.setText(context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("name", ""));
		findViewById(R.id.btnlogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RequestLogin();
			}
		});
	}

	/** As Main1Activity.RequestLogin: login, then the push id, then the prefs "login". */
	void RequestLogin() {
		if (mWaitingDialog == null) {
			if (txtname.getText().toString().length() == 0) {
				Toast.makeText(getContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (txtpwd.getText().toString().length() == 0) {
				Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				mWaitingDialog = ProgressDialog.show(getContext(), "", "登录中..");
				NetWork.NetWorkLogin m_NetWorkLogin = new NetWork.NetWorkLogin();
				// Asks for a refresh token, which is saved below as "refreshToken".
				m_NetWorkLogin.bGetFreshToken = true;
				m_NetWorkLogin.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
						if (task.mCode == 1) {
							NetWork.NetWorkCommitDeviceID t = new NetWork.NetWorkCommitDeviceID();
							t.UUID = JPushInterface.getUdid(getContext());
							// No listener is set, so a failure here is not shown.
							t.execute();
							SharedPreferences.Editor editor = getContext().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
							// The name is saved trimmed, but it was sent exactly as typed.
							editor.putString("name", txtname.getText().toString().trim());
							editor.putString("email", Utils.GetUserInfo().Email);
							editor.putString("userid", Utils.GetUserInfo().m_uID);
							editor.putString("refreshToken", Utils.GetUserInfo().refreshToken);
							editor.commit();
							Toast.makeText(getContext(), "登录成功！", Toast.LENGTH_SHORT).show();
							// Dismissing fires the caller's dismiss listener, which then finds the
							// user logged in.
							dismiss();
						} else {
							// On failure the dialog stays open for another try.
							Toast.makeText(getContext(), "登陆失败，" + task.error, Toast.LENGTH_SHORT).show();
						}
					}
				});
				// These must be set before execute, because params reads the fields on the
				// background thread; execute gets no arguments, so the fields are used.
				m_NetWorkLogin.param0 = txtname.getText().toString();
				m_NetWorkLogin.param1 = txtpwd.getText().toString();
				m_NetWorkLogin.execute();
			}
		}
	}
}
