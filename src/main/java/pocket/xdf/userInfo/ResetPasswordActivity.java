/*
 * Walks the user through a three-stage password reset on one screen. First the phone number is
 * sent to request a code, then the code is verified against that phone, and finally both are sent
 * again with the new password. The step field chooses which stage the single save button runs.
 * Each stage's callback advances step and swaps the visible layout only when the task reports code
 * 1. While a request is outstanding mwatingDialog is non-null, so further save clicks do nothing
 * until the callback clears it.
 */
package pocket.xdf.userInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;

public class ResetPasswordActivity extends Activity {
	
	View layout1;//获取手机号
	View layout2;//验证码
	View layout3;//密码
	/**
	 * Non-null exactly while a request started here is in flight; the save handler checks it to
	 * block repeat submissions.
	 */
	ProgressDialog mwatingDialog;
	Context mContext;
    private EditText editTextPhone;
    private EditText editTextCode;
    private EditText editTextPwd1;
    private EditText editTextPwd2;
	/**
	 * Stage index: 0 phone, 1 code, 2 new password. Only a successful callback increments it, so a
	 * failed request leaves the user on the same stage to retry.
	 */
	int step = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		mContext = this;
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout1 = findViewById(R.id.layout1);
		layout2 = findViewById(R.id.layout2);
		layout3 = findViewById(R.id.layout3);
		editTextPhone = (EditText)findViewById(R.id.editTextPhone);
		editTextCode = (EditText)findViewById(R.id.editTextCode);
		editTextPwd1 = (EditText)findViewById(R.id.textview_edit_2);
		editTextPwd2 = (EditText)findViewById(R.id.textview_edit_3);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View arg0) {
				if (mwatingDialog == null) {
					InputMethodManager imm = (InputMethodManager)arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is closed before any validation, so it hides even when the
					// input is then rejected.
					imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
					switch (step) {
						case 0:
							if (editTextPhone.getText().toString().length() == 0) {
					            Toast.makeText(mContext, "请输入您的手机号", Toast.LENGTH_SHORT).show();
							}else{
								mwatingDialog = ProgressDialog.show(mContext, "", "请稍后..");
								NetWork.NetWorkResetPwdStep1SendCode t = new NetWork.NetWorkResetPwdStep1SendCode();
								t.phone = editTextPhone.getText().toString();
								t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
									@Override
									public void onFinished(NetWork.NewWorkTask task) {
														// Any result code other than 1 counts as failure and
														// shows the task's error text without touching step.
														if (task.mCode != 1){
															Toast.makeText(ResetPasswordActivity.this, task.error, Toast.LENGTH_SHORT).show();
														}else{
															step ++;
															layout1.setVisibility(View.INVISIBLE);
															layout2.setVisibility(View.VISIBLE);
															editTextCode.requestFocus();
														}
														// Dismissed on both outcomes; clearing the field is
														// what lets the save handler run again.
														mwatingDialog.dismiss();
														mwatingDialog = null;
									}
								});
								t.execute();
							}
							break;
						case 1: 
							if (editTextCode.getText().toString().length() == 0) {
					            Toast.makeText(mContext, "请输入您的手机验证码", Toast.LENGTH_SHORT).show();
							}else{
								mwatingDialog = ProgressDialog.show(mContext, "", "请稍后..");
								NetWork.NetWorkResetPwdStep2VerifyCode t = new NetWork.NetWorkResetPwdStep2VerifyCode();
								// The phone field is hidden by now but still holds the number
								// entered in stage 0.
								t.phone = editTextPhone.getText().toString();
								t.code = editTextCode.getText().toString();
								t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){

									@Override
									public void onFinished(NetWork.NewWorkTask task) {
										if (task.mCode != 1){
											Toast.makeText(ResetPasswordActivity.this, task.error, Toast.LENGTH_SHORT).show();
										}else{
											step ++;
											layout2.setVisibility(View.INVISIBLE);
											layout3.setVisibility(View.VISIBLE);
											editTextPwd1.requestFocus();
										}
										mwatingDialog.dismiss();
										mwatingDialog = null;
									}
								});
								t.execute();
							}
							break;
						case 2:
							// Emptiness is tested on trimmed text, but the comparison and the sent
							// value are untrimmed: "abc " and "abc" are refused as different.
							if (editTextPwd1.getText().toString().trim().length() == 0 || editTextPwd2.getText().toString().trim().length() == 0){
					            Toast.makeText(ResetPasswordActivity.this, "请填写新密码", Toast.LENGTH_SHORT).show();
							}else if (!editTextPwd1.getText().toString().equals(editTextPwd2.getText().toString())){
					            Toast.makeText(ResetPasswordActivity.this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
							}else{
								mwatingDialog = ProgressDialog.show(mContext, "", "请稍后..");
								// The final request carries phone and code again alongside the new
								// password.
								NetWork.NetWorkResetPwdStep3SetNewPwd t = new NetWork.NetWorkResetPwdStep3SetNewPwd();
								t.phone = editTextPhone.getText().toString();
								t.code = editTextCode.getText().toString();
								t.pwd = editTextPwd1.getText().toString();
								t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
									@Override
									public void onFinished(NetWork.NewWorkTask task) {
										// Unlike the earlier stages, the dialog is closed before
										// the result is handled, so it is gone before a possible
										// finish.
										mwatingDialog.dismiss();
										mwatingDialog = null;
										if (task.mCode != 1){
											Toast.makeText(ResetPasswordActivity.this, task.error, Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(ResetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
											finish();
										}
									}
								});
								t.execute();
							}
							break;
					}
				}
			}
		});
	}
}
