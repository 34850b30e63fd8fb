/*
 * Reads a student code, or a card number when the "student" extra is false, and sends it through
 * NetWork.NetWorkUnBindStudentCode to unbind it. The "code" extra pre-fills the input. A progress
 * dialog that cannot be cancelled stays up from the submit tap until the task's finish listener
 * runs. That listener then shows either a success toast or the task's error text.
 */
package pocket.xdf.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class UnBindStudentActivity extends Activity{
	
	ProgressDialog mWaitingDialog;
	NetWork.NetWorkUnBindStudentCode mtask;
	EditText editTextStudent,editTextCode;
	RadioButton radioButton1,radioButton2;
	boolean bStudent = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_bind_student);
		
		
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		radioButton1 = (RadioButton)findViewById(R.id.radio1);
		radioButton2 = (RadioButton)findViewById(R.id.radio2);
		editTextStudent = (EditText)findViewById(R.id.edit_student);
		editTextCode = (EditText)findViewById(R.id.edit_code);
		// A missing extra leaves the field empty for the user to type in.
		String code = getIntent().getStringExtra("code");
		if (code != null) {
			editTextStudent.setText(code);
		}
		// The default is true, so an intent without this extra gets the student-code wording from
		// the layout.
		bStudent = getIntent().getBooleanExtra("student", true);
		if (!bStudent){
			((TextView)findViewById(R.id.course_invoice_info_text)).setText("一卡通号");
			editTextStudent.setHint("请输入要绑定的一卡通号");
		}
		findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is indeterminate and cannot be cancelled. The user cannot tap submit
				// again until the listener below dismisses it.
				mWaitingDialog = ProgressDialog.show(UnBindStudentActivity.this, "数据请求", "请稍后...", true, false);
				mtask = new NetWork.NetWorkUnBindStudentCode();
				// Trimmed so that stray spaces from the keyboard are not sent.
				mtask.studentCode = editTextStudent.getText().toString().trim();
				mtask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						// Only result code 1 counts as success; any other value shows whatever
						// message the task left in error.
						if (mtask.mCode == 1){
							// Success also marks the cached user info as no longer bound (type 0).
							Utils.GetUserInfo().type = 0;
							Toast.makeText(UnBindStudentActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(UnBindStudentActivity.this, mtask.error, Toast.LENGTH_SHORT).show();
						}
						// Runs on both branches, so the dialog never outlives the request.
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
					}
				});
				mtask.execute();
			}
		});
	}
}
