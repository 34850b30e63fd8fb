/*
 * Collects the old password and a new one typed twice, checks them locally, then sends a
 * change-password request. A progress dialog covers the request and is dismissed in the finish
 * callback. That callback shows a success toast or the task's error text, then closes the screen.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;

public class ChangePasswordActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		findViewById(R.id.nav_back).setOnClickListener(
		new View.OnClickListener() {

			
			public void onClick(View v) {
				finish();
			}
		});
		editText1 = (EditText)findViewById(R.id.textview_edit_1);
		editText2 = (EditText)findViewById(R.id.textview_edit_2);
		editText3 = (EditText)findViewById(R.id.textview_edit_3);
		findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The blank check trims whitespace, but the values sent below are not trimmed, so
				// " abc" passes as filled and is sent with its leading space.
				if (editText1.getText().toString().trim().length() == 0 
						|| editText2.getText().toString().trim().length() == 0
						|| editText3.getText().toString().trim().length() == 0)
				{
					Toast.makeText(ChangePasswordActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The comparison is exact, so the new password and its confirmation must match
					// character for character, untrimmed.
					if (!editText2.getText().toString().equals(editText3.getText().toString()))
					{
						Toast.makeText(ChangePasswordActivity.this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
					}
					else
					{
						NetWork.NetWorkChangePassWord t = new NetWork.NetWorkChangePassWord();
						t.oldPassword = editText1.getText().toString();
						t.password = editText2.getText().toString();
						t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							
							public void onFinished(NetWork.NewWorkTask task) {
								if (task.mCode == 1)
								{
									Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(ChangePasswordActivity.this, task.error, Toast.LENGTH_SHORT).show();
								}
								mwaitingDialog.dismiss();
								mwaitingDialog = null;
								// The screen closes after a failure as well, so a retry means
								// opening it again.
								finish();
							}
						});
						// The dialog is assigned before execute, so the finish callback finds it
						// set when it dismisses it.
						mwaitingDialog = ProgressDialog.show(ChangePasswordActivity.this, "" ,"请稍后..");
						t.execute();
					}
				}
			}
		});
	}
	EditText editText1;
	EditText editText2;
	EditText editText3;
	
	ProgressDialog mwaitingDialog;
}
