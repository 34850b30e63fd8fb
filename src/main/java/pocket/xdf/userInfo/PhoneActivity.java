/*
 * Takes the phone number to bind and hands it to VerifyActivity in the extras "phone" and
 * "bSendSMS". The only check is that the field is not empty.
 */
package pocket.xdf.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pocket.xdf.R;

/**
 * Takes the phone number to bind, then VerifyActivity sends it a code and binds it.
 */
public class PhoneActivity extends Activity {

	private EditText editTextPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editTextPhone.getText().toString().length() == 0) {
					Toast.makeText(PhoneActivity.this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(PhoneActivity.this, VerifyActivity.class);
					intent.putExtra("phone", editTextPhone.getText().toString());
					intent.putExtra("bSendSMS", true);
					startActivity(intent);
					// This screen closes as the next one opens, so going back from VerifyActivity
					// skips it.
					finish();
				}
			}
		});
	}
}
