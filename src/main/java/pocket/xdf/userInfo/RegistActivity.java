/*
 * Checks the form locally, then runs NetWork.NetWorkRegist behind a progress dialog. On success it
 * saves the e-mail as the login name and starts Main1Activity in place of this screen.
 * mWaitingDialog is both the dialog and the flag that stops a second request while one is running.
 */
package pocket.xdf.userInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pocket.xdf.Main1Activity;
import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/**
 * Registers an account by e-mail, then goes back to the login screen with that e-mail filled in.
 */
public class RegistActivity extends Activity {

	private EditText txtusername;
	private EditText txtnickname;
	private EditText txtpassword;
	private EditText txtcfmpwd;
	ProgressDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		txtusername = (EditText) findViewById(R.id.txtusername);
		txtnickname = (EditText) findViewById(R.id.txtnickname);
		txtpassword = (EditText) findViewById(R.id.txtpassword);
		txtcfmpwd = (EditText) findViewById(R.id.txtcfmpwd);
		findViewById(R.id.btnregist).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RequestRegist();
			}
		});
	}

	void RequestRegist() {
		final String email = txtusername.getText().toString().trim();
		// The checks run in order and only the first failure is shown: empty e-mail, invalid
		// e-mail, empty nickname, empty password, then a confirmation that differs. The password
		// is never trimmed, so spaces count.
		String error = null;
		if (email.length() == 0)
			error = Utils.getErrorString(303);
		else if (!Utils.checkEmail(email))
			error = Utils.getErrorString(301);
		else if (txtnickname.getText().toString().trim().length() == 0)
			error = "请输入昵称";
		else if (txtpassword.getText().toString().length() == 0)
			error = Utils.getErrorString(305);
		else if (!txtpassword.getText().toString().equals(txtcfmpwd.getText().toString()))
			error = "两次输入的密码不一致";
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			return;
		}
		// A request is already running.
		if (mWaitingDialog != null)
			return;
		mWaitingDialog = ProgressDialog.show(this, "", "注册中..");
		NetWork.NetWorkRegist mTask = new NetWork.NetWorkRegist();
		mTask.email = email;
		mTask.nickName = txtnickname.getText().toString().trim();
		mTask.password = txtpassword.getText().toString();
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			public void onFinished(NetWork.NewWorkTask task) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
				if (task.mCode == 1) {
					Toast.makeText(RegistActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
					// The e-mail becomes the saved "name", which LoginDialog fills into its user
					// name field.
					getSharedPreferences("login", MODE_PRIVATE).edit().putString("name", email).commit();
					// This screen finishes after starting the next one, so back does not return to
					// the form.
					startActivity(new Intent(RegistActivity.this, Main1Activity.class));
					finish();
				} else {
					// On failure the form stays filled in for another try.
					Toast.makeText(RegistActivity.this, "注册失败，" + task.error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mTask.execute();
	}
}
