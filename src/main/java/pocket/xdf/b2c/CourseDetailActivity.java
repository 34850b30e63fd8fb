/*
 * Shows the detail page for one class and offers add-to-cart, map, enroll and share actions. The
 * class comes either from the static `enrollClassInfo` set by the caller, or from a lookup by the
 * `schoolId` and `classCode` intent extras, which runs first and replaces it. requestData then
 * starts a school lookup and a detail fetch; the detail fetch fills the views and closes the
 * progress dialog. Every button handler reads the shared `enrollClassInfo1`, and the map button
 * reads the school result that requestData stores in `schollTask`.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.text.SimpleDateFormat;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.NetWork.NetWorkGetClassByCode;
import pocket.xdf.utility.NetWork.NetWorkGetClassDetail;
import pocket.xdf.utility.NetWork.NetWorkGetSchoolByCode;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.EnrollClassInfo;

public class CourseDetailActivity extends Activity {

	/**
	 * Set by the calling screen before it starts this activity; copied into the instance field in
	 * onCreate.
	 */
	static EnrollClassInfo enrollClassInfo;
	EnrollClassInfo enrollClassInfo1;
	ProgressDialog mWaitingDialog;
	/**
	 * Created in requestData; the map button reads its schollInfo when tapped.
	 */
	NetWorkGetSchoolByCode schollTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.b2c_coursedetail);

		findViewById(R.id.nav_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CourseDetailActivity.this.finish();
			}
		});
		//注册友盟统计事件
		MobclickAgent.onEvent(this, "ClassDetail");
		
		enrollClassInfo1 = enrollClassInfo;
		// Indeterminate and not cancelable (last argument false), so it stays up until a task
		// callback dismisses it.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true,
				false);

		
		final String schoolId = this.getIntent().getStringExtra("schoolId");
		final String classCode = this.getIntent().getStringExtra("classCode");
		// Both extras must be present to fetch the class by code; otherwise the static class info
		// is used as it is.
		if (null != schoolId && null != classCode) {
			final NetWorkGetClassByCode t = new NetWorkGetClassByCode();
			t.schoolId = schoolId;
			t.classCode = classCode;
			t.setOnFinishedListener(new OnFinishedListener() {

				@Override
				public void onFinished(NewWorkTask task) {
					// mCode 1 means success; the fetched class replaces enrollClassInfo1 before
					// requestData, so later tasks and buttons use it.
					if (task.mCode == 1) {
						enrollClassInfo1 = t.classInfo;
						requestData();
					} else {
						// 获取班级信息失败
						mWaitingDialog.dismiss();
						// On failure the dialog is closed here because requestData, which would
						// close it, never runs.
						CourseDetailActivity.this.finish();
					}
				}
			});
			t.execute();
		} else {
			requestData();
		}
		findViewById(R.id.bt_onaddmarket).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(CourseDetailActivity.this,"ClassDetail_ShoppingCartButton");
						Utils.addToShoppingCar(enrollClassInfo1);
						Toast.makeText(CourseDetailActivity.this, "添加购物车成功",
								Toast.LENGTH_SHORT).show();
					}
				});

		findViewById(R.id.bt_ongomap).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A latitude and longitude of both 0 is treated as the school having no
						// map position.
						if (schollTask.schollInfo.latitude == schollTask.schollInfo.longitude &&  schollTask.schollInfo.latitude == 0) {
							Toast.makeText(CourseDetailActivity.this, "当前校区无地图信息",
									Toast.LENGTH_SHORT).show();
						}else {
							Intent intent = new Intent(CourseDetailActivity.this, B2CSchoolMapActivity.class);
							// The map screen reads the school from this static field, so it is set
							// before startActivity.
							B2CSchoolMapActivity.schollInfo = schollTask.schollInfo;
							startActivity(intent);						
						}
					}
				});
		findViewById(R.id.bt_onbuy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Without a logged-in user only the login dialog opens; no order screen
						// starts.
						if (null == Utils.GetUserInfo()) { // 用户登录
							LoginDialog dlg = new LoginDialog(CourseDetailActivity.this);
							dlg.show();
						} else {
							MobclickAgent.onEvent(CourseDetailActivity.this,"BaomingButton");
							Intent intent = new Intent(
									CourseDetailActivity.this,
									EditOrderActivity.class);
							// The shared static list is cleared first, so the order holds only
							// this class.
							EditOrderActivity.enrollClassInfos.clear();
							EditOrderActivity.enrollClassInfos.add(enrollClassInfo1);
							CourseDetailActivity.this.startActivity(intent);							
						}
					}
				});
		
		
		findViewById(R.id.bt_onshare).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The link uses this class's code and the current city id, and is reused
						// in the share text and both WeChat configs.
						String share =  "http://m.school.example/soke/detail/"+enrollClassInfo1.classCode+"/?areaid="+Utils.cityID;
						UMSocialService controller = UMServiceFactory
								.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
						controller.registerListener(new SnsPostListener() {
							
							
							@Override
							public void onStart() {
								Toast.makeText(CourseDetailActivity.this, "分享中...",
										Toast.LENGTH_SHORT).show();
								
							}
							
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
								// Success toasts appear only for non-WeChat platforms whose result
								// code is 200; WeChat results show nothing.
								if (arg0 != SHARE_MEDIA.WEIXIN && arg0 != SHARE_MEDIA.WEIXIN_CIRCLE) {
									if (arg1 == 200) { //分享成功
										if (null == Utils.GetUserInfo() || Utils.GetUserInfo().Member == 0) {
											Toast.makeText(CourseDetailActivity.this, "分享成功",
													Toast.LENGTH_SHORT).show();
											
										} else {
											Toast.makeText(CourseDetailActivity.this, "分享成功",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						});
						
						
						controller.getConfig().closeToast();
						// 设置分享内容
						controller.setShareContent("同学们是时候学习充电啦，（"+enrollClassInfo1.name+"）！。下载掌上新东方应用，报班还有优惠哦！"+share);
						
						// 是否显示邮件和短信分享
						controller.getConfig().setShareMail(false);
						controller.getConfig().setShareSms(false);
						// 设置为能够分享的平台
						controller.getConfig().setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
						// Panel order matches the enabled platform list above.
						controller.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
						
						// 支持微信好友
						controller.getConfig().supportWXPlatform(CourseDetailActivity.this,
								"YOUR_WX_APP_ID", share).setWXTitle("");
						// 支持微信朋友圈
						controller.getConfig().supportWXCirclePlatform(CourseDetailActivity.this,
								"YOUR_WX_APP_ID", share)
								.setCircleTitle("");
						
						controller.setShareMedia(null);
						// 打开分享面板
						controller.openShare(CourseDetailActivity.this, false);
						
					}
				});

	}

	/**
	 * The two tasks run independently. The school task has no listener, so its result is only read
	 * later by the map button. The detail task fills the page.
	 */
	private void requestData() {
		schollTask = new NetWorkGetSchoolByCode();
		schollTask.enrollClassInfo = enrollClassInfo1;
		schollTask.execute();

		final NetWorkGetClassDetail task2 = new NetWorkGetClassDetail();
		task2.enrollClassInfo = enrollClassInfo1;

		task2.setOnFinishedListener(new OnFinishedListener() {

			@Override
			public void onFinished(NewWorkTask task) {
				// On failure the views keep their layout defaults, but the dialog is still closed
				// below.
				if (task.mCode == 1) {

					((TextView) findViewById(R.id.course_name))
							.setText(enrollClassInfo1.name);
					((TextView) findViewById(R.id.course_no)).setText("班号    "
							+ enrollClassInfo1.classCode);
					((TextView) findViewById(R.id.course_price))
							.setText("￥" + enrollClassInfo1.price);
					((TextView) findViewById(R.id.textview_course_summary_times))
							.setText(enrollClassInfo1.lessonTimes + "");

					// Gives "yyyy/MM/dd~yyyy/MM/dd" followed by a space and learnTime. If either
					// date is null, only the space and learnTime are shown.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd");
					String AllInitDatas = "";
					if (null != enrollClassInfo1.startDate
							&& null != enrollClassInfo1.endDate) {
						AllInitDatas = formatter.format(enrollClassInfo1.startDate)+ "~"
								+ formatter.format(enrollClassInfo1.endDate);
					}
					((TextView) findViewById(R.id.textview_course_summary_begindate))
							.setText(AllInitDatas + " "
									+ enrollClassInfo1.learnTime);
					((TextView) findViewById(R.id.textview_course_summary_loction))
							.setText(enrollClassInfo1.address);
					((TextView) findViewById(R.id.textview_course_summary_toscholltime))
							.setText(enrollClassInfo1.registerTime);

					((TextView) findViewById(R.id.textview_fitstudent))
							.setText(enrollClassInfo1.studentLevel);
					((TextView) findViewById(R.id.textview_studyobject))
							.setText(enrollClassInfo1.teachingObjective);

					((TextView) findViewById(R.id.textview_studycontent))
							.setText(enrollClassInfo1.teachingArrangement);
					((TextView) findViewById(R.id.textview_studyfeature))
							.setText(enrollClassInfo1.classFeature);
					((TextView) findViewById(R.id.textview_course_studyremark))
							.setText(Html
									.fromHtml(enrollClassInfo1.detailRemark));
					((TextView) findViewById(R.id.textview_course_studyremark))
							.setMovementMethod(LinkMovementMethod.getInstance());

					((TextView) findViewById(R.id.textview_course_intro))
							.setText(enrollClassInfo1.courseIntro);

					((TextView) findViewById(R.id.textview_openfrequt))
							.setText(enrollClassInfo1.classDiscipline);

					((TextView) findViewById(R.id.textview_person))
							.setText(enrollClassInfo1.maxNum + "");

				}

				// Runs on both success and failure; the field is nulled so the dialog is not
				// reused.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});

		task2.execute();
	}
}
