/*
 * Confirms a phone number with an SMS code, optionally requesting the SMS when the screen opens.
 * The "bSendSMS" extra starts a send task at startup. The "phone" extra chooses between the
 * bind-phone request (number present) and the plain verify request (number missing or empty). A
 * successful verification closes the screen, and so does a failed send, while a failed
 * verification leaves it open for another try.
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

public class VerifyActivity extends Activity {

	ProgressDialog mwatingDialog;
	Context mContext;
	boolean bSendSMS = false;
	String phone = "";
    private EditText editTextCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);
		// Both extras are read once here; a missing "phone" extra gives null, which later checks
		// treat like an empty number.
		bSendSMS = getIntent().getBooleanExtra("bSendSMS", false);
		phone = getIntent().getStringExtra("phone"); 
		mContext = this;
		findViewById(R.id.nav_back).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editTextCode = (EditText)findViewById(R.id.editTextCode);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				RequestReg();
			}
		});
		if (bSendSMS){
			NetWork.NetWorkSendSms t = new NetWork.NetWorkSendSms();
			// Without a phone, t.phone is left unset and the task is sent as is.
			if (phone != null && phone.length() > 0)
				t.phone = phone;
			t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
						// A successful send needs no action here; a failure shows the error and
						// closes the screen.
						if (task.mCode != 1){
							Toast.makeText(VerifyActivity.this, task.error, Toast.LENGTH_SHORT).show();
							finish();
						}
				}
			});
			t.execute();
		}
	}
	
	
    /**
     * Requires a non-empty code, then picks the task by phone: null or "" sends NetWorkVerify with
     * only the code, any other value sends NetWorkBindPhone with code and phone. Both callbacks
     * handle the outcome the same way.
     */
    void RequestReg(){
        if (editTextCode.getText().toString().length() == 0) {
            Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
        }else{
        	if (phone != null && phone.length() > 0){
	        	mwatingDialog = ProgressDialog.show(mContext, "", "验证中..");
	    		NetWork.NetWorkBindPhone task = new NetWork.NetWorkBindPhone();
	    		task.smsCode = editTextCode.getText().toString();
	    		task.phone = phone;
	    		task.setOnFinishedListener( 
	    				new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask task) {
									if (mwatingDialog != null){
										mwatingDialog.dismiss();
										mwatingDialog = null;
									}
									if(task.mCode==1){
										Toast.makeText(mContext, "验证成功！", Toast.LENGTH_SHORT).show();
										finish();
									}else
										Toast.makeText(mContext, "验证失败，" + task.error, Toast.LENGTH_SHORT).show();
							}
						});
	    		task.execute();
        	}else{
	        	mwatingDialog = ProgressDialog.show(mContext, "", "验证中..");
	    		NetWork.NetWorkVerify task = new NetWork.NetWorkVerify();
	    		task.smsCode = editTextCode.getText().toString();
	    		task.setOnFinishedListener( 
	    				new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask task) {
									if (mwatingDialog != null){
										mwatingDialog.dismiss();
										mwatingDialog = null;
									}
									if(task.mCode==1){
										Toast.makeText(mContext, "验证成功！", Toast.LENGTH_SHORT).show();
										finish();
									}else
										Toast.makeText(mContext, "验证失败，" + task.error, Toast.LENGTH_SHORT).show();
							}
						});
	    		task.execute();
        	}
        }
    }
}
