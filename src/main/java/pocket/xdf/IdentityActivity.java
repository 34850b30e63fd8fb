/*
 * Lets the user pick one of four identities, shows a dialog that cannot be cancelled while the
 * choice is applied, and then closes itself. With no logged-in user, the choice is kept in
 * Utils.identity and applied by Utils.setIdentity once NetWorkGetAllIdentityCategory finishes.
 * With a logged-in user, NetWorkSetIdentity sends the choice to the server. The back key is
 * swallowed, so the only way out is through the finish in those listeners.
 */
package pocket.xdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class IdentityActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity);
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(this);
		findViewById(R.id.layout4).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the key as handled, so the default back action of finishing the
		// activity never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 返回键在此页面不响应
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Stays 0 if the click comes from any view other than the four layouts.
		int identity = 0;
		switch (v.getId()) {
		case R.id.layout1:
			identity = 1;
			break;
		case R.id.layout2:
			identity = 2;
			break;
		case R.id.layout3:
			identity = 3;
			break;
		case R.id.layout4:
			identity = 4;
			break;
		default:
			break;
		}
		// This flag is raised on every pick, before and whatever the outcome of the request.
		MainActivity.bDingweiOnResume = true;
		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it before a
		// task listener runs.
		mWaitingDialog = ProgressDialog.show(this, "", "初始化首页，请稍后...", true, false);
		if (Utils.GetUserInfo() == null) {// 没有登录，发送初始化请求
			Utils.identity = identity;
			NetWork.NetWorkGetAllIdentityCategory t = new NetWork.NetWorkGetAllIdentityCategory();
			t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					Utils.setIdentity(IdentityActivity.this);
					mWaitingDialog.dismiss();
					finish();
				}
			});
			t.execute();
		} else
		{
			final NetWork.NetWorkSetIdentity t = new NetWork.NetWorkSetIdentity();
			t.identity = identity;
			t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// Local user info changes only when the server has taken the identity.
					if (t.mCode == 1)
						Utils.GetUserInfo().identity = t.identity;
					else
						Toast.makeText(IdentityActivity.this, t.error, Toast.LENGTH_SHORT).show();
					mWaitingDialog.dismiss();
					// The screen closes on failure too, so the toast is the only sign that the
					// identity was not set.
					finish();
				}
			});
			t.execute();
		}
	}

	ProgressDialog mWaitingDialog;
}
