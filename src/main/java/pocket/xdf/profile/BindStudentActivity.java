/*
 * Binds a student by sending the entered code and number through a network task, and closes the
 * screen on success. onCreate prefills the number field from the "code" extra and relabels that
 * field when the "student" extra is false. The submit handler checks that both fields are
 * non-empty, shows a modal progress dialog, fills the task's text, studentCode and role from the
 * form, and runs the task. The finish listener reads the task's mCode. On 1 it marks the shared
 * user info as type 1 and finishes; otherwise it toasts the task's error. In both cases it then
 * dismisses the dialog.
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

public class BindStudentActivity extends Activity {

	NetWork.NetWorkBindStudentCode mtask;
	
	RadioButton radioButton1;
	RadioButton radioButton2;
	EditText editTextStudent;
	EditText editTextCode;
	ProgressDialog mWaitingDialog;
	/**
	 * Defaults to true. onCreate overwrites it from the "student" extra, and false switches the
	 * label text and hint of the number field.
	 */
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
		
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton2 = (RadioButton) findViewById(R.id.radio2);
		editTextStudent = (EditText) findViewById(R.id.edit_student);
		editTextCode = (EditText) findViewById(R.id.edit_code);
		
		
		String code =  getIntent().getStringExtra("code");
		if (code != null)
		{
			editTextStudent.setText(code);
		}
		

		bStudent = getIntent().getBooleanExtra("student", true);
		
		if (!bStudent)
		{
			((TextView)findViewById(R.id.course_invoice_info_text)).setText("一卡通号");
			editTextStudent.setHint("请输入要绑定的一卡通号");
		}
		
		findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed, so input of only spaces counts as empty and gets the
				// toast in the else branch instead of a request.
				String code = editTextCode.getText().toString().trim();
				String student = editTextStudent.getText().toString().trim();
				if (code.length() != 0 && student.length() != 0){
					
					// The last argument makes the dialog non-cancelable, so only the finish
					// listener below can dismiss it.
					mWaitingDialog = ProgressDialog.show(BindStudentActivity.this,"数据请求","请稍后...",true, false);
					mtask = new NetWork.NetWorkBindStudentCode();
					mtask.text = code;
					mtask.studentCode = student;
					
					if (radioButton1.isChecked())
					{
						mtask.role = 1;
					}
					else if (radioButton2.isChecked())
					{
						mtask.role = 9;
					}
					
					mtask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
						
						@Override
						public void onFinished(NetWork.NewWorkTask task) {
							
							
							// A result code of 1 is the only path that updates the cached user
							// type and closes the screen. Any other code keeps the form open for
							// another try.
							if (mtask.mCode == 1)
							{
								Utils.GetUserInfo().type = 1;
								Toast.makeText(BindStudentActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
								finish();
							}
							else
							{
								Toast.makeText(BindStudentActivity.this, mtask.error, Toast.LENGTH_SHORT).show();
							}
							
							mWaitingDialog.dismiss();
							mWaitingDialog = null;
						}
					});
					
					mtask.execute();
				}
				else
				{					
					Toast.makeText(BindStudentActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}	
			}});
	}
}
