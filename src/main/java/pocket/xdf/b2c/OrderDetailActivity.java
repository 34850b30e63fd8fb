/*
 * Shows one order taken from the static orderInfo field, which must be set before the activity
 * starts. onCreate fills in the order's state, number, time and total right away and starts a
 * detail request. When that request finishes, one collapsible row per order item is added, along
 * with the agent and memo, and for states 0 and 1 a cancel button. Expanding a row fetches that
 * class's details into it, and the pay button fetches a pay id and opens OrderPayActivity. All
 * requests share mWaitingDialog: non-null means a request is running, and callbacks dismiss it and
 * reset it to null.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class OrderDetailActivity extends Activity {

	
	/**
	 * Input set by the caller before this activity starts. The detail task gets this same object,
	 * and its callback reads itemInfos, the agent fields and memo from here rather than from the
	 * task.
	 */
	public static Utils.OrderInfo orderInfo;
	ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetOrderDetail task;
	NetWork.NetWorkGetPayID mtask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_orderdetail);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shown before the detail task starts and dismissed at the end of its callback. This also
		// makes row expansions and cancel taps wait until then.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...",
				true, false);
		
		 task = new NetWork.NetWorkGetOrderDetail();
		task.orderInfo = orderInfo;
		task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				// Here R.id.layoutClass is the container in the activity layout. Inside each
				// inflated row, the same id names that row's hidden detail panel.
				LinearLayout layout = (LinearLayout) findViewById(R.id.layoutClass);
				for (int i = 0; i < orderInfo.itemInfos.size(); i++) {
					Utils.OrderItemInfo itemInfo = orderInfo.itemInfos.get(i);
					RelativeLayout layout1= (RelativeLayout) RelativeLayout.inflate(OrderDetailActivity.this, R.layout.b2c_orderdetail_classitem, null);
					TextView tvClassName=(TextView) layout1.findViewById(R.id.course_name);
					tvClassName.setText(itemInfo.ClassName);
					layout1.findViewById(R.id.layoutClass).setVisibility(View.GONE);
					layout.addView(layout1);
					// The tag holds the item's index in itemInfos, so the click handler can find
					// its OrderItemInfo.
					layout1.setTag(i);
					layout1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							View layout = v.findViewById(R.id.layoutClass);
							
							// Tapping toggles the panel. Each expand fetches the class details
							// again. If another request holds the dialog, the panel opens without
							// a fetch.
							if(layout.getVisibility()==View.VISIBLE)
							{
								layout.setVisibility(View.GONE);
							}
							else
							{
								layout.setVisibility(View.VISIBLE);
								
								if(mWaitingDialog==null)
								{
									mWaitingDialog = ProgressDialog.show(OrderDetailActivity.this, "数据请求", "请稍后...",
											true, false);
									
									 NetWork.NetWorkGetClassByCode tt = new NetWork.NetWorkGetClassByCode();
									 // The detail panel travels to the callback as userInfo. Its
									 // tag gets the same item index, so the callback can look up
									 // the student from the panel.
									 tt.userInfo=layout;
									 layout.setTag(v.getTag());
									 Utils.OrderItemInfo itemInfo = orderInfo.itemInfos.get((Integer)v.getTag());
									 tt.schoolId = orderInfo.schoolID;
										tt.classCode = itemInfo.ClassCode;
										
										tt.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
											
											@Override
											public void onFinished(NetWork.NewWorkTask task) {
												if(task.mCode==1)
												{
										NetWork.NetWorkGetClassByCode tt =(NetWork.NetWorkGetClassByCode) task;
										// v here is the detail panel, not the tapped row. Its tag
										// was copied from the row before the request started.
										View v=(View) tt.userInfo;
													((TextView)v.findViewById(R.id.price)).setText("￥"+tt.classInfo.price);
													((TextView)v.findViewById(R.id.class_code)).setText("班号："+tt.classInfo.classCode);
													((TextView)v.findViewById(R.id.course_code)).setText("课次："+tt.classInfo.lessonTimes);
													// Each date is formatted as year/month/day and the
													// two are joined by "~". A null date gives an empty
													// side, so with no start date the text begins with
													// "~".
													SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd");
													String date=(tt.classInfo.startDate == null ? ""
															: format.format(tt.classInfo.startDate))
															+ "~"
															+ (tt.classInfo.endDate == null ? ""
																	: format.format(tt.classInfo.endDate));
													((TextView)v.findViewById(R.id.classtime)).setText("上课时间："+date+" "+tt.classInfo.learnTime);
													((TextView)v.findViewById(R.id.address)).setText("上课地点："+tt.classInfo.address);
													((TextView)v.findViewById(R.id.gotime)).setText("报道时间："+tt.classInfo.registerTime);
													String studentCode=orderInfo.itemInfos.get((Integer)v.getTag()).userInfo.sStudentCode;
													// The student code line is filled only when a code
													// exists. Name and phone are set unconditionally.
													if(studentCode!=null)
													{
														((TextView)v.findViewById(R.id.student)).setText("学员号："+studentCode);
													}
													((TextView)v.findViewById(R.id.studentName)).setText("学员名："+orderInfo.itemInfos.get((Integer)v.getTag()).userInfo.Name);
													((TextView)v.findViewById(R.id.phone)).setText("电话："+orderInfo.itemInfos.get((Integer)v.getTag()).userInfo.Mobile);
												}
											
												// Dismissed whether or not the request succeeded,
												// which frees the dialog for the next request.
												mWaitingDialog.dismiss();
												mWaitingDialog=null;
											}
										});
										
									 tt.execute();
								}
							}
						}
					});
				}
				// The agent's name and phone are each added only when non-empty. If neither is,
				// the label is set to "".
				String agent = "";
				if (orderInfo.agentName != null && orderInfo.agentName.length() > 0) {
					agent += orderInfo.agentName;
				}
				
				if (orderInfo.agentPhone != null && orderInfo.agentPhone.length() > 0) {
					agent += "      电话：" + orderInfo.agentPhone;
				}
				
				((TextView)findViewById(R.id.course_person__text)).setText(agent);
				
				if (orderInfo.memo != null && orderInfo.memo.length() > 0) {
					((TextView)findViewById(R.id.course_remark__text)).setText(orderInfo.memo);
				}
				// Cancel is offered only for states 0 and 1, the same states for which the switch
				// below keeps the pay button visible.
				if(orderInfo.orderState==0||orderInfo.orderState==1)
				{
					View viewCancel=findViewById(R.id.btncancel);
					viewCancel.setVisibility(View.VISIBLE);
					viewCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(mWaitingDialog==null)
							{
								mWaitingDialog = ProgressDialog.show(OrderDetailActivity.this, "取消订单", "请稍后...",
										true, false);
								NetWork.NetWorkCancelOrder t=new NetWork.NetWorkCancelOrder();
								t.orderInfo=orderInfo;
								t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
									
									@Override
									public void onFinished(NetWork.NewWorkTask task) {
										// The dialog is dismissed before the result is checked. On
										// success, RESULT_OK goes back to the caller and the
										// screen closes; otherwise the task's error text is shown.
										mWaitingDialog.dismiss();
										mWaitingDialog=null;
										if(task.mCode==1)
										{
											Toast.makeText(OrderDetailActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
											setResult(Activity.RESULT_OK);
											finish();
										}
										else
										{
											Toast.makeText(OrderDetailActivity.this, task.error, Toast.LENGTH_SHORT).show();
										}
									}
								});
								t.execute();
							}
						}
					});
				}
				
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		
		task.execute();
		
		MobclickAgent.onEvent(this, "OrderDetail");
		
		View oview=findViewById(R.id.btnnavsave);
		oview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This handler does not check mWaitingDialog before replacing it. It shows a new
				// dialog and requests a pay id for the order code.
				mWaitingDialog = ProgressDialog.show(OrderDetailActivity.this, "数据请求", "请稍后...",
						true, false);
				mtask = new NetWork.NetWorkGetPayID();
				mtask.orderCode=orderInfo.code;
				mtask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						if(task.mCode==1)
						{
							Intent inetnt = new Intent(OrderDetailActivity.this, OrderPayActivity.class);
							// The pay data is handed over through OrderPayActivity's static field,
							// set before the intent starts: payid cast to int and the total price
							// as a string.
							OrderPayActivity.orderStateInfo=new Utils.OrderStateInfo();
							OrderPayActivity.orderStateInfo.payno=(int) mtask.payid;
							OrderPayActivity.orderStateInfo.price2pay=orderInfo.totalPrice+"";
							startActivity(inetnt);
						}
						mWaitingDialog.dismiss();
						mWaitingDialog=null;
					}
				});
				mtask.execute();
			}
		});
		TextView orderstateview=(TextView) findViewById(R.id.order_state_v);
		// States 0–5 each set a label and colour: red for 0, 4 and 5, green for 1–3. States 2–5
		// hide the pay button with INVISIBLE, so it keeps its space. Any other value leaves the
		// view as laid out.
		switch(orderInfo.orderState)
		{
		case 0:
			orderstateview.setText("未支付");
			orderstateview.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 1:
			orderstateview.setText("正支付");
			orderstateview.setTextColor(Color.rgb(78, 201, 69));
			break;
		case 2:
			oview.setVisibility(View.INVISIBLE);
			
			orderstateview.setText("已支付");
			orderstateview.setTextColor(Color.rgb(78, 201, 69));
			break;
		case 3:
			oview.setVisibility(View.INVISIBLE);
			orderstateview.setText("订单交易成功");
			orderstateview.setTextColor(Color.rgb(78, 201, 69));
			break;
		case 4:
			oview.setVisibility(View.INVISIBLE);
			orderstateview.setText("订单失败");
			orderstateview.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 5:
			oview.setVisibility(View.INVISIBLE);
			orderstateview.setText("撤单");
			orderstateview.setTextColor(Color.rgb(255, 0, 0));
			break;
			default:
				break;
		}
		((TextView)findViewById(R.id.textView_orderno)).setText(orderInfo.code);
		((TextView)findViewById(R.id.textView_ordertime)).setText(orderInfo.createTime);
		((TextView)findViewById(R.id.textView_orderprice)).setText("￥"+orderInfo.totalPrice);
	}
}
