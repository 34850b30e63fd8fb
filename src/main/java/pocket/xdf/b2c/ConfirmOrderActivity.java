/*
 * Shows an order summary and then submits the order. Before the screen fills in, it clears each
 * student's class coupons and runs a price task; that task's result attaches each returned coupon
 * to the student who matches both the class code and the name. The callback then sums the gross
 * course price and every discount into the displayed total. The caller must set the static
 * order2Pay before this activity starts, and both tasks read it. The confirm button commits the
 * order, sends the transaction to Google Analytics, hands the returned order state to
 * OrderPayActivity through its static field and opens that screen.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Transaction;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class ConfirmOrderActivity extends Activity {
	/**
	 * Order being confirmed, assigned from outside before launch. classInfos.get(i) and
	 * students.get(i) describe the same class and the students enrolled in it, so the two lists
	 * must stay index-aligned.
	 */
	public static Utils.Order2Pay order2Pay;
	NetWork.NetWorkGetClassPrice getPriceTask;
	NetWork.NetWorkCommitOrder commitTask;
	ProgressDialog mWaitingDialog;
	/**
	 * Running totals filled in once by the price callback: price is the gross course amount,
	 * youhuiprice the ticket coupons, oldprice the returning-student vouchers, banjiprice the
	 * class coupons and pointprice the point deductions.
	 */
	double price = 0;
	double youhuiprice = 0;
	double banjiprice = 0;
	double oldprice = 0;
	double pointprice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_confirmorder);
		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ConfirmOrderActivity.this.finish();
					}
				});
		MobclickAgent.onEvent(ConfirmOrderActivity.this, "ConfirmOrder");

		// This indeterminate, non-cancelable dialog stays up until the price callback dismisses
		// it, so the summary is not used before the prices arrive.
		mWaitingDialog = ProgressDialog.show(ConfirmOrderActivity.this,
				"数据请求", "请稍后...", true, false);
		// Clear class coupons left over from an earlier price request
		for (int i = 0; i < order2Pay.classInfos.size(); i++) {
			// Without this reset, a coupon attached on an earlier visit would stay on the shared
			// order and be counted again in banjiprice.
			ArrayList<Utils.StudentInfo> list = order2Pay.students.get(i);
			for (Utils.StudentInfo studentInfo : list) {
				studentInfo.autoCoupons = null;
			}
		}
		getPriceTask = new NetWork.NetWorkGetClassPrice();
		getPriceTask.order2Pay = order2Pay;
		getPriceTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			@Override
			public void onFinished(NetWork.NewWorkTask result) {
				// On success datas holds class coupons. Each coupon is matched first by class
				// code, then by student name within that class, and only the first match at each
				// level takes it. On any other code no coupons are attached, and the summary still
				// renders from local data.
				if (result.mCode == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<Utils.AutoCoupons> datas = (ArrayList<Utils.AutoCoupons>) result.datas;
					for (Utils.AutoCoupons autoCoupons : datas) {
						for (int i = 0; i < order2Pay.classInfos.size(); i++) {
							Utils.EnrollClassInfo classInfo = order2Pay.classInfos
									.get(i);
							if (classInfo.classCode
									.equals(autoCoupons.classcode)) {
								ArrayList<Utils.StudentInfo> list = order2Pay.students
										.get(i);
								for (Utils.StudentInfo studentInfo : list) {
									if (studentInfo.Name
											.equals(autoCoupons.username)) {
										studentInfo.autoCoupons = autoCoupons;
										break;
									}
								}
								break;
							}
						}
					}
				}

				LinearLayout layoutCourse = (LinearLayout) findViewById(R.id.layoutCourse);
				for (int i = 0; i < order2Pay.classInfos.size(); i++) {
					Utils.EnrollClassInfo enrollClassInfo = order2Pay.classInfos
							.get(i);
					// The gross price counts the class once per enrolled student; for example, a
					// 1200 class with 2 students adds 2400.
					price += enrollClassInfo.price
							* order2Pay.students.get(i).size();
					View view = RelativeLayout.inflate(
							ConfirmOrderActivity.this,
							R.layout.b2c_confirmorder_item, null);

					TextView tv_name = (TextView) view
							.findViewById(R.id.course_name);
					tv_name.setText(enrollClassInfo.name);
					TextView tv_no = (TextView) view
							.findViewById(R.id.course_no);
					tv_no.setText("班号 " + enrollClassInfo.classCode);

					layoutCourse.addView(view);

					ArrayList<Utils.StudentInfo> list = order2Pay.students.get(i);
					for (int j = 0; j < list.size(); j++) {
						Utils.StudentInfo studentInfo = list.get(j);
						// Each discount type is summed per student. Point amounts are added only
						// when the matching point count is positive, so a pointPrice left on a
						// student with zero points is ignored.
						if (studentInfo.coupons != null) {
							for (Utils.TicketCoupons coupons : studentInfo.coupons) {
								youhuiprice += coupons.price;
							}
						}
						if (studentInfo.oldStudentCoupons != null) {
							oldprice += studentInfo.oldStudentCoupons.VoucherFee;
						}

						if (studentInfo.autoCoupons != null) {
							banjiprice += studentInfo.autoCoupons.couponPrice;
						}
						if (studentInfo.point > 0) {
							pointprice += studentInfo.pointPrice;
						}
						if (studentInfo.oldpoint > 0) {
							pointprice += studentInfo.oldpointPrice;
						}

					}

				}

				TextView tv_price = (TextView) findViewById(R.id.textview_price);
				// The total is the gross price minus all discounts plus the delivery fee truncated
				// to int. For example, price 2400, coupons 100, class coupon 200 and Fees 10.0
				// give 2110.0, shown with the double's trailing ".0".
				tv_price.setText(""
						+ (price - youhuiprice - oldprice - banjiprice
								- pointprice + (int) order2Pay.deliverWayInfo.Fees));

				TextView tv_price2 = (TextView) findViewById(R.id.textview_course_price);
				String str = "课程总金额：￥" + price;
				// The delivery fee is listed only when the order is not picked up in person, while
				// the total above always adds Fees.
				if (!order2Pay.deliverWayInfo.IsReceiveOwn) {
					str += "      配送费：￥" + (int) order2Pay.deliverWayInfo.Fees;
				}
				tv_price2.setText(str);

				// Each discount line shows only when its sum is positive; otherwise the view is
				// removed from the layout with GONE.
				if (youhuiprice > 0) {
					TextView tv_price3 = (TextView) findViewById(R.id.textview_youhui_price);
					tv_price3.setText("使用优惠券金额：-￥" + youhuiprice);
				} else {
					TextView tv_price3 = (TextView) findViewById(R.id.textview_youhui_price);
					tv_price3.setVisibility(View.GONE);
				}

				if (oldprice > 0) {
					TextView tv_price4 = (TextView) findViewById(R.id.textview_old_youhui_price);
					tv_price4.setText("老生优惠金额：-￥" + oldprice);
				} else {
					TextView tv_price4 = (TextView) findViewById(R.id.textview_old_youhui_price);
					tv_price4.setVisibility(View.GONE);
				}
				if (banjiprice > 0) {
					TextView tv_price5 = (TextView) findViewById(R.id.textview_banji_youhui_price);
					tv_price5.setText("班级优惠金额：-￥" + banjiprice);
				} else {
					TextView tv_price5 = (TextView) findViewById(R.id.textview_banji_youhui_price);
					tv_price5.setVisibility(View.GONE);
				}
				if (pointprice > 0) {
					TextView tv_price6 = (TextView) findViewById(R.id.textview_point_price);
					tv_price6.setText("使用积分抵扣金额：-￥" + pointprice);
				} else {
					TextView tv_price6 = (TextView) findViewById(R.id.textview_point_price);
					tv_price6.setVisibility(View.GONE);
				}
				TextView tv_delivery = (TextView) findViewById(R.id.textview_delivery);
				tv_delivery.setText("快递：" + order2Pay.deliverWayInfo.Name);

				if (order2Pay.addressInfo != null) {
					String detailAddress = "";
					detailAddress = order2Pay.addressInfo.sDistrictName;
					detailAddress += "\n";
					detailAddress += order2Pay.addressInfo.sStreet;
					detailAddress += "\n";
					detailAddress += order2Pay.addressInfo.sName;
					detailAddress += "  ";
					detailAddress += order2Pay.addressInfo.sMobile;

					TextView tv_address = (TextView) findViewById(R.id.textview_address);
					tv_address.setText(detailAddress);
				}

				// Self-pickup hides the address view even when an address was filled in just
				// above.
				if (order2Pay.deliverWayInfo.IsReceiveOwn) {
					TextView tv_address = (TextView) findViewById(R.id.textview_address);
					tv_address.setVisibility(View.GONE);
				}
				String agent = "";
				// Agent name and phone are each appended only when non-empty; with neither, the
				// view is set to an empty string.
				if (order2Pay.agentName != null && order2Pay.agentName.length() > 0) {
					agent += order2Pay.agentName;
				}
				if (order2Pay.agentPhone != null && order2Pay.agentPhone.length() > 0){
					agent +=  "      电话：" + order2Pay.agentPhone;
				}
				
				TextView tv_recomment = (TextView) findViewById(R.id.textview_recomment);
				tv_recomment
						.setText(agent);

				if (order2Pay.memo != null && order2Pay.memo.length() > 0) {
					TextView tv_beizhu = (TextView) findViewById(R.id.textview_beizhu);
					tv_beizhu.setText(order2Pay.memo);
				}
				if (order2Pay.fapiao != null && order2Pay.fapiao.length() > 0) {
					TextView tv_fapiao = (TextView) findViewById(R.id.textview_fapiao);
					tv_fapiao.setText(order2Pay.fapiao);
				}
				// Nulling the field after dismissing lets the confirm button create its own dialog
				// later.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		getPriceTask.execute();

		findViewById(R.id.btnconfirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each press builds a new commit task on the same order2Pay.
						mWaitingDialog = ProgressDialog.show(
								ConfirmOrderActivity.this, "数据请求", "请稍后...",
								true, false);
						commitTask = new NetWork.NetWorkCommitOrder();
						commitTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask result) {
								if (result.mCode == 1) {
									 // The transaction id is the pay number and the revenue is the
									 // amount to pay, expressed in micros (1,000,000 per currency
									 // unit) as the analytics Transaction builder takes amounts.
									 Transaction trans = new Transaction.Builder(""+commitTask.orderStateInfo.payno, (long)Double.parseDouble(commitTask.orderStateInfo.price2pay)*1000000)
									 .setAffiliation("in_appstore")
									 .setTotalTaxInMicros(0)
									 .setShippingCostInMicros(0)
									 .build();
									// One analytics item is added per class, with quantity 1 and
									// the class's schoolId as its category.
									for(int i=0;i<commitTask.order2Pay.classInfos.size();i++){
										Utils.EnrollClassInfo enrollClassInfo = commitTask.order2Pay.classInfos.get(i);
										trans.addItem(
											    new Transaction.Item.Builder(enrollClassInfo.classCode,enrollClassInfo.name, (long)enrollClassInfo.price*1000000, 1)   // quantity
											    .setProductCategory(enrollClassInfo.schoolId)
											    .build());
									}
									GoogleAnalytics.getInstance(ConfirmOrderActivity.this).getDefaultTracker().sendTransaction(trans);
									
									Intent it = new Intent(
											ConfirmOrderActivity.this,
											OrderPayActivity.class);
									// Static hand-off: OrderPayActivity reads the order state from
									// this field, so the field is set before startActivity.
									OrderPayActivity.orderStateInfo = commitTask.orderStateInfo;
									startActivity(it);

								} else {
									// On failure the server's error text is shown, and the user
									// stays on this screen and can press confirm again.
									Toast.makeText(ConfirmOrderActivity.this,
											result.error, Toast.LENGTH_SHORT)
											.show();
								}
								mWaitingDialog.dismiss();
								mWaitingDialog = null;
							}
						});
						commitTask.order2Pay = order2Pay;
						commitTask.execute();
					}
				});
	}
}
