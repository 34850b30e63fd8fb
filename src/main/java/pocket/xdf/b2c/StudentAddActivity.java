/*
 * Shows a form that either adds a new student or edits and deletes the one placed in the static
 * studentInfo before launch. onCreate reads that field once to pick the mode, wires the checkboxes
 * and buttons, and pre-fills the form when editing. save() checks the fields, builds a fresh
 * StudentInfo and sends it with NetWorkAddOrUpdateUserEnroll, while the second button sends the
 * existing record to NetWorkDeleteUserEnroll. Both requests block the screen with a progress
 * dialog, close the screen when the result code is 1, and otherwise show the task's error text.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.Utils;

public class StudentAddActivity extends Activity {
	CheckBox checkBox;
	CheckBox checkBox1;
	CheckBox checkBox2;

	EditText editTextName;
	EditText editTextMobil;
	EditText editTextCard;
	EditText editTextEmail;
	EditText editTextOld;

	/**
	 * Handoff set by the launching screen before startActivity: null means add mode and non-null
	 * means edit mode. It must be assigned before onCreate runs, because the mode is chosen only
	 * there.
	 */
	public static Utils.StudentInfo	studentInfo;

	/**
	 * Non-null only while a request is running; each finish listener dismisses it and clears it.
	 */
	ProgressDialog	 _waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_student_add);

		findViewById(R.id.nav_back).setOnClickListener(
				new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		MobclickAgent.onEvent(this, "StudentInformation_SaveButton");

		editTextName = (EditText) findViewById(R.id.textview_name);
		editTextMobil = (EditText) findViewById(R.id.textview_mobil);
		editTextCard = (EditText) findViewById(R.id.textview_personno);
		editTextEmail = (EditText) findViewById(R.id.textview_emails);
		editTextOld = (EditText) findViewById(R.id.textview_old);
		// The student-code field stays hidden until the old-student box is ticked; INVISIBLE
		// rather than GONE keeps its space in the layout.
		editTextOld.setVisibility(View.INVISIBLE);

		checkBox = (CheckBox) findViewById(R.id.radioOldStudent);
		checkBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkBox.isChecked())
					editTextOld.setVisibility(View.VISIBLE);
				else
					editTextOld.setVisibility(View.INVISIBLE);
			}
		});

		checkBox1 = (CheckBox) findViewById(R.id.textview_checkbox_male);
		checkBox1.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Each gender box sets the other to its opposite state, so after any click
						// exactly one is ticked; both can still be unticked before the first
						// click.
						checkBox2.setChecked(! checkBox1.isChecked());
					}
				});
		
		checkBox2 = (CheckBox) findViewById(R.id.textview_checkbox_female);
		checkBox2.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						checkBox1.setChecked(! checkBox2.isChecked());
					}
				});

		findViewById(R.id.btnnavsave).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						save();
					}
				});

		Button btdel = (Button) findViewById(R.id.btndelandsave);
		btdel.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// In add mode this button is relabelled below and only saves; in edit mode
						// it deletes the shown record.
						if (studentInfo == null)
							save();
						else {
							// Indeterminate and not cancelable, so the user cannot act until the
							// listener dismisses it.
							_waitingDialog = ProgressDialog.show(StudentAddActivity.this, "数据请求", "请稍后...", true, false);

							NetWork.NetWorkDeleteUserEnroll task = new NetWork.NetWorkDeleteUserEnroll();
							task.studentInfo = studentInfo;
							task.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
								public void onFinished(NewWorkTask task) {
									// A code of 1 counts as success; any other code shows
									// task.error and leaves the screen open.
									if (task.mCode == 1) {
										finish();	
									} else {
										Toast.makeText(StudentAddActivity.this, task.error, Toast.LENGTH_SHORT).show();
									}
									_waitingDialog.dismiss();
									_waitingDialog = null;
								}
							} );
							task.execute();
						} 
					}
				});

		// In add mode the navigation save button is hidden, so the relabelled button is the only
		// way to save.
		if (studentInfo == null) {
			btdel.setText("增加新学员");
			findViewById(R.id.btnnavsave).setVisibility(View.INVISIBLE);
		}else {
			// In edit mode the name and the old-student status are locked.
			editTextName.setEnabled(false);
			checkBox.setClickable(false);
			
			checkBox.setChecked(studentInfo.bOldStudent);
			
			editTextCard.setText(studentInfo.IdCard);
			editTextName.setText(studentInfo.Name);
			editTextEmail.setText(studentInfo.Email);
			editTextMobil.setText(studentInfo.Mobile);

			// "1" ticks the first gender box and "2" the second; any other value leaves both
			// unticked, so save() refuses until the user picks one.
			if(studentInfo.Gender.equals("1"))
				checkBox1.setChecked(true);
			else if(studentInfo.Gender.equals("2"))
				checkBox2.setChecked(true);

			// setChecked does not run click listeners, so the code field's visibility is set here
			// by hand.
			if (checkBox.isChecked()) {
				editTextOld.setVisibility(View.VISIBLE);
				if (studentInfo.sStudentCode != null && studentInfo.sStudentCode.length() > 0)
					editTextOld.setText(studentInfo.sStudentCode);
			}
		}

	
	}

	
	
	/**
	 * Checks run in order (name, gender, mobile and ID card, email, then the student code), and
	 * the first empty field shows the same toast and returns before any request is made.
	 */
	void save() {
		Utils.StudentInfo info = new Utils.StudentInfo();
		info.Name = editTextName.getText().toString().trim();
		if (info.Name.length() == 0) {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			return ;
		}

		if (checkBox1.isChecked()) 
			info.Gender = "1";
		else if (checkBox2.isChecked()) 
			info.Gender = "2";
		else {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			return ;
		}

		info.Mobile = editTextMobil.getText().toString().trim();
		info.IdCard = editTextCard.getText().toString().trim();
		if (info.Mobile.length() == 0 ||
				info.IdCard.length() == 0) {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			return ;
		}

		
		info.Email = editTextEmail.getText().toString().trim();
		if (info.Email.length() == 0) {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		
		if (checkBox.isChecked()) {
			info.bOldStudent = true;
			info.sStudentCode = editTextOld.getText().toString().trim();
			// The student code is required only when adding; when editing, the stored code
			// replaces it below.
			if (studentInfo == null && info.sStudentCode.length() == 0) {
				Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
				return ;
			}
		} else
			info.bOldStudent = false;

		// Copying Id links the request to the existing record, and the stored student code
		// overrides whatever was typed.
		if (studentInfo != null) {
			info.Id = studentInfo.Id;
			info.sStudentCode = studentInfo.sStudentCode;
		}
		
		// Same blocking-dialog and result handling as the delete request.
		_waitingDialog = ProgressDialog.show(StudentAddActivity.this, "数据请求", "请稍后...", true, false);

		NetWork.NetWorkAddOrUpdateUserEnroll task = new NetWork.NetWorkAddOrUpdateUserEnroll();
		task.studentInfo = info;
		task.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
			public void onFinished(NewWorkTask task) {
				if (task.mCode == 1) {
					finish();
				} else {
					Toast.makeText(StudentAddActivity.this, task.error, Toast.LENGTH_SHORT).show();
				}
				_waitingDialog.dismiss();
				_waitingDialog = null;
				
			}
		} );
		task.execute();
	}
}
