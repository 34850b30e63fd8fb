/*
 * Shows a one-page pager whose single inflated page holds both a login form and a panel of account
 * shortcuts. setUserInfo switches between them based on whether Utils.GetUserInfo() returns a
 * user, and onResume calls it so the panel reflects changes made in other screens. RequestLogin
 * validates the fields and runs a NetWork.NetWorkLogin task. On success it reports the JPush
 * device id, stores the name and tokens in the "login" preferences and refreshes the panel.
 * mWaitingDialog also acts as the busy flag that blocks a second login while one is running.
 */
package pocket.xdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pocket.xdf.b2c.MyOrderActivity;
import pocket.xdf.more.CouponListActivity;
import pocket.xdf.more.ProfileInfoActivity;
import pocket.xdf.profile.BindStudentActivity;
import pocket.xdf.profile.DailyCourseActivity;
import pocket.xdf.sns.SNSMainActivity;
import pocket.xdf.userInfo.RegistActivity;
import pocket.xdf.userInfo.ResetPasswordActivity;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class Main1Activity extends Activity {
	ViewPager mViewPager;
	/**
	 * Pages for the pager; onCreate adds only one, so the adapter reports a count of one.
	 */
	ArrayList<View> mScrollViews = new ArrayList<View>();
	ArrayList<LinearLayout> mLayouts = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The page is inflated without a parent because the adapter attaches it to the pager
		// itself in instantiateItem.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_main_viewpage2, null);
		mScrollViews.add(view);
		txtname = (EditText) view.findViewById(R.id.txtname);
		txtpwd = (EditText) view.findViewById(R.id.txtpwd);
		loginView = view.findViewById(R.id.loginLayout);
		userName = (TextView) view.findViewById(R.id.textViewName);
		userRole = (TextView) view.findViewById(R.id.textViewRole);
		userFace = (ImageView) view.findViewById(R.id.face);
		// 取出登录时存储的用户名
		SharedPreferences settings = getSharedPreferences("login",
				MODE_PRIVATE);
		// Prefills the user name saved by the last successful login, or leaves the field empty if
		// none was saved.
		txtname.setText(settings.getString("name", ""));

		view.findViewById(R.id.forget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Main1Activity.this,
								ResetPasswordActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.regnavi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Main1Activity.this,
								RegistActivity.class));
						// This screen closes after opening registration, so going back from there
						// does not return here.
						finish();
					}
				});

		view.findViewById(R.id.btnlogin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard before the login dialog and the result toast
						// appear.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						RequestLogin();
					}
				});
		txtpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key on the password field submits the same way as the login button;
				// returning false still lets the editor run its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					RequestLogin();
				}
				return false;
			}
		});
		view.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Main1Activity.this,
								ProfileInfoActivity.class));
					}
				});
		view.findViewById(R.id.button2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(Main1Activity.this,
								"MyClassTable");
						startActivity(new Intent(Main1Activity.this,
								DailyCourseActivity.class));
					}
				});
		view.findViewById(R.id.button3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(Main1Activity.this, "MyOrder");
						startActivity(new Intent(Main1Activity.this,
								MyOrderActivity.class));
					}
				});
		view.findViewById(R.id.button4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(Main1Activity.this,
								"MyCoupons");
						Intent intent = new Intent(Main1Activity.this,
								CouponListActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.button5).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Binding a student opens only for users whose type is neither 1 nor 2;
						// for those two types the tap does nothing.
						if (Utils.GetUserInfo().type != 1
								&& Utils.GetUserInfo().type != 2) {
							MobclickAgent.onEvent(Main1Activity.this,
									"BindStudentNum");
							Intent intent = new Intent(Main1Activity.this,
									BindStudentActivity.class);
							startActivity(intent);
						}
					}
				});
		view.findViewById(R.id.button6).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Main1Activity.this,
								SNSMainActivity.class));
					}
				});
		view.findViewById(R.id.button7).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Main1Activity.this,
								ProfileInfoActivity.class);
						// Opens the same screen as button1 with the "select" extra set to 1, which
						// is the only difference between the two buttons.
						intent.putExtra("select", 1);
						startActivity(intent);
					}
				});
		mViewPager = (ViewPager) findViewById(R.id.viewPage);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the page at index 0 and returns the view itself as the page key, which lets
				// isViewFromObject compare by identity.
				container.addView(mScrollViews.get(position), 0);
				return mScrollViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the same view that instantiateItem added for this position, so it can be
				// attached again when the page returns.
				container.removeView(mScrollViews.get(position));
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mScrollViews.size();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The panel is refreshed on every resume, so a login or profile change made in another
		// activity shows here.
		setUserInfo();
	}

	private EditText txtname;
	private EditText txtpwd;
	View loginView;
	TextView userName, userRole;
	ImageView userFace;

	void RequestLogin() {

		// A non-null dialog means a login is still pending, so taps and Done presses during that
		// time are ignored.
		if (mWaitingDialog == null) {
			// The empty checks use the raw text, so a name made only of spaces passes here even
			// though the saved name is trimmed.
			if (txtname.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (txtpwd.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				mWaitingDialog = ProgressDialog.show(this, "", "登录中..");
				final NetWork.NetWorkLogin m_NetWorkLogin = new NetWork.NetWorkLogin();
				// Set before execute; the listener reads it back to decide whether the user id and
				// refresh token are stored.
				m_NetWorkLogin.bGetFreshToken = true;
				m_NetWorkLogin
						.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								// Clearing the dialog on every result, success or failure, lets
								// RequestLogin accept the next attempt.
								if (mWaitingDialog != null) {
									mWaitingDialog.dismiss();
									mWaitingDialog = null;
								}
								if (task.mCode == 1) {
									// 提交pushID
									NetWork.NetWorkCommitDeviceID t = new NetWork.NetWorkCommitDeviceID();
									t.UUID = JPushInterface
											.getUdid(Main1Activity.this);
									t.execute();
									// 记录登录状态
									SharedPreferences.Editor editor = getSharedPreferences(
											"login",
											MODE_PRIVATE).edit();
									// The saved name is trimmed, so a name typed with surrounding
									// spaces comes back without them in onCreate.
									editor.putString("name", txtname.getText()
											.toString().trim());// 用户名
									editor.putString("email", Utils.GetUserInfo().Email);// 邮箱
									// With a fresh token the user id and refresh token are stored;
									// otherwise both keys are set to empty strings, replacing any
									// values saved earlier.
									if (m_NetWorkLogin.bGetFreshToken) {

										editor.putString("userid",
												Utils.GetUserInfo().m_uID);// userID
										editor.putString("refreshToken",
												Utils.GetUserInfo().refreshToken);
									} else {
										editor.putString("userid", "");
										editor.putString("refreshToken", "");
									}
									// commit writes the preferences synchronously, before the
									// success toast and the panel refresh.
									editor.commit();
									Toast.makeText(Main1Activity.this,
											"登录成功！", Toast.LENGTH_SHORT)
											.show();
									setUserInfo();
								} else {
									Toast.makeText(
											Main1Activity.this,
											"登陆失败，" + task.error,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				// The name and password go to the task untrimmed, as its two parameters.
				m_NetWorkLogin.param0 = txtname.getText().toString();
				m_NetWorkLogin.param1 = txtpwd.getText().toString();
				m_NetWorkLogin.execute();
			}
		}
	}

	ProgressDialog mWaitingDialog;

	/**
	 * Called from onResume and after a successful login; with no user it only shows the login form
	 * and leaves the panel fields as they were.
	 */
	void setUserInfo() {
		if (Utils.GetUserInfo() != null) {
			// INVISIBLE keeps the hidden login form's space in the layout while the panel shows.
			loginView.setVisibility(View.INVISIBLE);
			userName.setText(Utils.GetUserInfo().m_strNickName);
			// Types 1, 2 and 9 each get their own label with the a_my_shenfen_bottom background;
			// any other type, 0 included, gets the general label and a_my_shenfen_bottom1.
			switch (Utils.GetUserInfo().type) {
			case 1:
				userRole.setText("学员");
				userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom);
				break;
			case 2:
				userRole.setText("教师");
				userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom);
				break;
			case 9:
				userRole.setText("家长");
				userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom);
				break;
			default:
				userRole.setText("普通用户");
				userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom1);
				break;
			}
			// Loads the avatar from the user's face field into userFace through
			// GetRoundedImageTask.
			GetRoundedImageTask.LoadImage(
					Utils.GetUserInfo().face, userFace,
					0);
		} else {
			loginView.setVisibility(View.VISIBLE);
		}
	}
}
