/*
 * Shows one message's title and content, and lets a logged-in user claim the coupon attached to
 * it. The message arrives through the static messageInfo field, which the list screen sets before
 * starting this activity. On open, a local coupon table is checked by message id to see whether
 * the coupon was already claimed. A click then takes one of three paths: it shows the login
 * dialog, shows a toast with the server's message, or runs a network claim. A successful claim
 * saves the coupon locally and disables the button, so the same check finds it next time.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

// 消息详情
public class MessageDetailActivity extends Activity {
	/**
	 * The list screen sets this to true before each launch; a message whose action is 0 sets it to
	 * false, and the claim button is then hidden.
	 */
	public static boolean bShowButton = true;
	/**
	 * Static handoff of the selected message; it is read here in onCreate and again inside the
	 * click and finish handlers.
	 */
	public static Utils.MessageInfo messageInfo;
	/**
	 * Held as a field so the finish handler can read the coupon the request returned from
	 * mTask.coupons.
	 */
	NetWork.NetWorkGetNewCouponInfo mTask;
	ProgressDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// After the process was killed the static message is gone; the list hands it over again.
		if (messageInfo == null) {
			finish();
			return;
		}
		
		// Action 0 means the message has nothing to claim.
		if(messageInfo!=null && messageInfo.action==0) {
			bShowButton = false;
		}
		
		// 判断是否已经领取
		boolean bClick = true;
		// A row whose mid equals the message id means the coupon was already claimed on this
		// device, so bClick stays false and no click listener is ever attached.
		DBHelper dbHelper = new DBHelper(this, DBHelper.COUPON+".db");
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(DBHelper.COUPON, new String[] { "mid" },
				"mid=" + messageInfo.id, null, null, null, null);
		if (cursor.moveToNext()) {
			((Button) findViewById(R.id.button)).setText("已领取");
			bClick = false;
		}
		
		cursor.close();
		database.close();
		
		((TextView) findViewById(R.id.name))
				.setText(this.messageInfo.title);
		((TextView) findViewById(R.id.intro))
				.setText(this.messageInfo.content);
		
		if(!bShowButton) {
			findViewById(R.id.button).setVisibility(View.GONE);
		}
		
		// Only an unclaimed coupon gets a listener; a claimed one keeps a button that does
		// nothing.
		if (bClick) {
			findViewById(R.id.button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Utils.GetUserInfo() == null) {
								// 未登录
								LoginDialog dlg = new LoginDialog(
										MessageDetailActivity.this);
								dlg.show();
							} else {
								// When canUse is 0, the server's text in messageInfo.message is
								// shown and no request is sent.
								if (MessageDetailActivity.messageInfo.canUse == 0) {
									Toast.makeText(
											MessageDetailActivity.this,
											MessageDetailActivity.messageInfo.message,
											Toast.LENGTH_SHORT).show();
								} else {
									// 已经登陆
									mWaitingDialog = ProgressDialog
											.show(MessageDetailActivity.this,
													"数据请求", "请稍后...", true,
													false);
									// The waiting dialog shown just above cannot be cancelled;
									// onFinished dismisses it whatever the outcome. The id is sent
									// as a string.
									mTask = new NetWork.NetWorkGetNewCouponInfo();
									mTask.id = ""
											+ MessageDetailActivity.messageInfo.id;
									mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
										@Override
										public void onFinished(NetWork.NewWorkTask task) {
											// Only code 1 counts as success; every other code is
											// reported as "already taken part".
											if (task.mCode == 1) {
												// 提示领用成功
												AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
														MessageDetailActivity.this);
												alertbBuilder
														.setTitle("")
														.setMessage(
																"恭喜您领用成功，优惠券已打到您的个人账户，请到“我的示例学堂”——“我的优惠券”查看")
														.setPositiveButton("知道了",
																null).create();
												alertbBuilder.show();

												// 插入到本地库中
												DBHelper dbHelper = new DBHelper(
														MessageDetailActivity.this,
														DBHelper.COUPON + ".db");
												// Stores the returned coupon fields together with
												// the message's id, title, content and action, so
												// the mid query in onCreate matches on later visits.
												SQLiteDatabase database = dbHelper
														.getWritableDatabase();
												ContentValues contentValues = new ContentValues();
												contentValues
														.put("classBegin",
																mTask.coupons.classBegin);
												contentValues.put("classEnd",
														mTask.coupons.classEnd);
												contentValues.put("timeBegin",
														mTask.coupons.timeBegin);
												contentValues.put("timeEnd",
														mTask.coupons.timeEnd);
												contentValues.put("price",
														mTask.coupons.price);
												contentValues.put("minPrice",
														mTask.coupons.minPrice);
												contentValues.put("code",
														mTask.coupons.code);
												contentValues.put("content",
														messageInfo.content);
												contentValues.put("title",
														messageInfo.title);
												contentValues.put("mid",
														messageInfo.id);
												contentValues
														.put("action",
																messageInfo.action);
												database.insert(
														DBHelper.COUPON, null,
														contentValues);
												database.close();
												((Button) findViewById(R.id.button))
														.setText("已领取");
												// Relabelling the button and dropping its listener
												// stops a second claim while this screen stays open.
												findViewById(R.id.button)
														.setOnClickListener(
																null);
											} else {
												// 领用失败
												AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
														MessageDetailActivity.this);
												alertbBuilder
														.setTitle("")
														.setMessage(
																"亲爱的用户，您已经参与过本次活动，感谢您的支持！")
														.setPositiveButton("知道了",
																null).create();
												alertbBuilder.show();
											}
											// Runs after both branches, so the dialog never
											// outlives the request.
											mWaitingDialog.dismiss();
											mWaitingDialog = null;
										}
									});
									mTask.execute();
								}
							}
						}
					});
		}
	}
}
