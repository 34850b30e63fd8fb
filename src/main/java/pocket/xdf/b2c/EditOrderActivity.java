/*
 * Builds the order form for the courses placed in the static course list: one block per course
 * where students are added, a set of delivery-way choices, an address picker and free-text
 * invoice, referrer and memo fields. onCreate reads locally stored coupons, lays out the courses
 * and starts two network tasks, one of which loads the delivery ways that fill the radio buttons.
 * Picked students and addresses come back through onActivityResult via static fields of the picker
 * activities, and each student row can request old-student offers and check coupons online. The
 * shared mWaitingDialog doubles as a busy flag: requests start only while it is null, and each
 * finish handler dismisses it and sets it back to null. Submitting checks the form, fills
 * order2Pay and hands it to the confirm screen through a static field.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.NetWork.NetWorkGetDeliverWay;
import pocket.xdf.utility.NetWork.NetWorkGetOldUserInfo;
import pocket.xdf.utility.NetWork.NetWorkIsCouponsOK;
import pocket.xdf.utility.NetWork.NetWorkIsRecommendClass;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.DeliverWayInfo;
import pocket.xdf.utility.Utils.EnrollClassInfo;
import pocket.xdf.utility.Utils.OldStudentCoupons;
import pocket.xdf.utility.Utils.Order2Pay;
import pocket.xdf.utility.Utils.StudentInfo;
import pocket.xdf.utility.Utils.TicketCoupons;

public class EditOrderActivity extends Activity{
	public static int pointPerMoney = 50;
	/**
	 * Non-null only while a request is running; coupon checks and old-student lookups start only
	 * when this is null.
	 */
	ProgressDialog mWaitingDialog;
	ArrayList<Map<String, String>> mDatas;
	
	/**
	 * Filled before this activity starts; onCreate reads every entry and takes the school of entry
	 * 0, so it must hold at least one course.
	 */
	static ArrayList<EnrollClassInfo> enrollClassInfos = new ArrayList<EnrollClassInfo>();
	/**
	 * classInfos and students are parallel lists indexed by course position, matching the tags set
	 * on the buttons in each course block.
	 */
	Order2Pay order2Pay = new Order2Pay();
	/**
	 * Student container of each course block, at the same index as order2Pay.classInfos; its
	 * R.id.tag_recomment tag holds that course's recommender check boxes.
	 */
	ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	int studentcode = 1;
	int areacode = 2;
	int ponitcode = 3;
	
	/**
	 * The ten delivery-way buttons; index i shows entry i of mtask.datas and is only visible when
	 * that entry exists.
	 */
	ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * Address section, hidden whenever the chosen delivery way is self pickup (IsReceiveOwn).
	 */
	View layoutView; 
	NetWorkGetDeliverWay mtask;
	TextView textViewAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDatas = new ArrayList<Map<String, String>>();
		setContentView(R.layout.b2c_edit_order);
		// load the locally stored coupons
		DBHelper db = new DBHelper(EditOrderActivity.this, DBHelper.COUPON + ".db");
 		SQLiteDatabase database = db.getReadableDatabase();
 		// Newest rows first, since the order is by _id descending.
 		Cursor cursor = database.query(DBHelper.COUPON, new String[] { "code", "timeBegin","timeEnd", "price","mid","title","content" }, null, null, null, null, "_id desc");
        while(cursor.moveToNext()){
             HashMap<String, String> map = new HashMap<String, String>();
             map.put("code", cursor.getString(0));
             // Dashes in the stored dates become dots, so 2020-01-05 is shown as 2020.01.05 in the
             // validity text.
             String start = cursor.getString(1).replace("-", ".");
             String end = cursor.getString(2).replace("-", ".");
             // "time" and "content" are stored here; only "code", "name" and "price" are read
             // again, by the coupon picker.
             map.put("time", "有效期："+start+"-"+end);
             map.put("price", "优惠金额："+String.valueOf(cursor.getDouble(3))+"元");
             map.put("mid", String.valueOf(cursor.getInt(4)));
             map.put("name", cursor.getString(5));
             map.put("content", cursor.getString(6));
             mDatas.add(map);
        }
		cursor.close();
		database.close();
		
		MobclickAgent.onEvent(EditOrderActivity.this, "FillOrder");
		findViewById(R.id.nav_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutView = findViewById(R.id.course_shipping_address_RelativeLayout);
		LinearLayout layoutCourseContain = (LinearLayout) findViewById(R.id.layoutcourse);
		
		NetWorkIsRecommendClass t  = new NetWorkIsRecommendClass();
		// Position i ties together the block, its add button tag, layouts.get(i),
		// order2Pay.classInfos.get(i) and order2Pay.students.get(i).
		for(int i = 0 ; i < enrollClassInfos.size();i++){
			EnrollClassInfo enrollClassInfo = enrollClassInfos.get(i);
			t.classInfos.add(enrollClassInfo);
			RelativeLayout layoutCourse = (RelativeLayout) RelativeLayout.inflate(this, R.layout.b2c_edit_order_item, null);
			layoutCourseContain.addView(layoutCourse);
			TextView textView = (TextView) layoutCourse.findViewById(R.id.course_name);
			textView.setText(enrollClassInfo.name);
			Button bt = (Button) layoutCourse.findViewById(R.id.bt_onaddstudent);
			// The add button carries its course index, which onClick copies into
			// StudentSelectActivity.courseIndex so onActivityResult knows which course the picked
			// student belongs to.
			bt.setTag(i);
			bt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EditOrderActivity.this,StudentSelectActivity.class);
					StudentSelectActivity.courseIndex = (Integer) v.getTag();
					startActivityForResult(intent,studentcode);
				}
			});
			layouts.add((LinearLayout) layoutCourse.findViewById(R.id.layoutstudent));
			order2Pay.classInfos.add(enrollClassInfo);
			
			ArrayList<StudentInfo> students = new ArrayList<StudentInfo>();
			// Each course starts with an empty student list; submit refuses the order while any
			// list is still empty.
			order2Pay.students.add(students);
		}
		int[] lists = new int[10];
		lists[0] = R.id.radio1;
		lists[1] = R.id.radio2;
		lists[2] = R.id.radio3;
		lists[3] = R.id.radio4;
		lists[4] = R.id.radio5;
		lists[5] = R.id.radio6;
		lists[6] = R.id.radio7;
		lists[7] = R.id.radio8;
		lists[8] = R.id.radio9;
		lists[9] = R.id.radio10;
		// Checking a button looks up the delivery way at the same index in mtask.datas and shows
		// or hides the address section; the buttons only become visible after that list has
		// loaded.
		for(int i = 0 ; i < lists.length;i++){
			RadioButton radioButton =  (RadioButton) findViewById(lists[i]);
			radioButton.setTag(i);
			radioButtons.add(radioButton);
			radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						
						DeliverWayInfo deliverWayInfo = (DeliverWayInfo) mtask.datas.get((Integer)buttonView.getTag());
						if(deliverWayInfo.IsReceiveOwn){
							layoutView.setVisibility(View.GONE);
						}
						else{
							layoutView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
		
		// The task gets every enrolled course; no finish listener is set on it here.
		t.execute();
		
		
		textViewAddress = (TextView) this.findViewById(R.id.course_shipping_address_text_v);
		textViewAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditOrderActivity.this,SelectAddressActivity.class);
				startActivityForResult(intent, areacode);
			}
		});
		 // Modal and not cancelable, and set before mtask starts, so the finish handler below can
		 // always dismiss it.
		 mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...",true,false);
		 mtask = new NetWorkGetDeliverWay();
		 
		 // Delivery ways are requested for the school of the first course only.
		 mtask.schoolID = enrollClassInfos.get(0).schoolId;
		 mtask.setOnFinishedListener(new OnFinishedListener() {
			
			@Override
			public void onFinished(NewWorkTask t) {
				
				// On success, buttons 0 to datas.size()-1 get the way names and the rest are
				// hidden; with 3 ways, buttons 3 to 9 disappear. A list longer than ten would
				// leave the extra ways without a button.
				if(t.mCode == 1){
					for(int i = 0 ; i < radioButtons.size();i++){
						RadioButton radioButton = radioButtons.get(i);
						if(i < t.datas.size()){
							radioButton.setText(((DeliverWayInfo)t.datas.get(i)).Name);
							radioButton.setVisibility(View.VISIBLE);
							
						}
						else{
							radioButton.setVisibility(View.GONE);
						}
							
					}
				}
				
				// Preselects the first self-pickup way; checking it also runs the button listener
				// above. Without such a way nothing is checked and the address section stays as
				// laid out.
				if(mtask.datas != null && mtask.datas.size() > 0){
					for(int i = 0 ; i < mtask.datas.size();i++){
						DeliverWayInfo deliverWayInfo = (DeliverWayInfo) mtask.datas.get(i);
						if(deliverWayInfo.IsReceiveOwn){
							layoutView.setVisibility(View.GONE);
							radioButtons.get(i).setChecked(true);
							break;
						}
					}
				}
				// Clearing the dialog reference opens the form to the coupon and old-student
				// requests.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			
			}
		});
		 mtask.execute();
		
		findViewById(R.id.btnsubmit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: every course has a student, delivery ways loaded, then an
				// address unless self pickup; the first failing check shows a toast and stops.
				for(int i = 0 ; i < order2Pay.students.size();i++){
					if(order2Pay.students.get(i).size() == 0){
						Toast.makeText(EditOrderActivity.this, "请选择学员", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// Without delivery ways (the request failed or found none) the order can't go on.
				if(mtask.datas == null || mtask.datas.size() == 0){
					Toast.makeText(EditOrderActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
					return;
				}
				// Falls back to way 0 when no visible button is checked, so with nothing selected
				// the first delivery way is ordered.
				int index = 0;
				for(int i = 0 ; i < radioButtons.size();i++){
					RadioButton radioButton = radioButtons.get(i);
					if(i < mtask.datas.size() && radioButton.getVisibility() == View.VISIBLE && radioButton.isChecked() ){
						index = i;
						break;
					}
				}
				
				order2Pay.deliverWayInfo = (DeliverWayInfo) mtask.datas.get(index);
				// Self pickup drops any address chosen earlier, so the address check below only
				// applies to delivered orders.
				if(order2Pay.deliverWayInfo.IsReceiveOwn){
					order2Pay.addressInfo = null;
				}
				
				if(order2Pay.addressInfo == null &&  !order2Pay.deliverWayInfo.IsReceiveOwn){
					Toast.makeText(EditOrderActivity.this, "请选择配送地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// The four text fields are copied as typed; empty text is allowed.
				order2Pay.fapiao = ((EditText)findViewById(R.id.course_invoice_info_text_v)).getText().toString();
				order2Pay.agentName = ((EditText)findViewById(R.id.course_recomend_person_text_name)).getText().toString();
				order2Pay.agentPhone = ((EditText)findViewById(R.id.course_recomend_person_text_phone)).getText().toString();
				order2Pay.memo = ((EditText)findViewById(R.id.course_remark_info_text_v)).getText().toString();
				// The confirm screen reads the order from this static field, so it is set before
				// the activity starts.
				ConfirmOrderActivity.order2Pay = order2Pay;
				Intent i = new Intent(EditOrderActivity.this,ConfirmOrderActivity.class);
				startActivity(i);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing; both branches read the picker's result from that
		// activity's static field rather than from data.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == studentcode){
				LinearLayout layout = layouts.get(StudentSelectActivity.courseIndex);
				// Created on the first student of a course; the list then collects every
				// recommender check box of that course for the one-of-many rule below.
				if(layout.getTag(R.id.tag_recomment) == null){
					layout.setTag(R.id.tag_recomment, new ArrayList<CheckBox>());
				}
				// This local list shadows the radioButtons field, so the check box added further
				// down goes into the course's list, not into the delivery-way buttons.
				ArrayList<CheckBox> radioButtons = (ArrayList<CheckBox>) layout.getTag(R.id.tag_recomment);
				EnrollClassInfo enrollClassInfo = order2Pay.classInfos.get(StudentSelectActivity.courseIndex);
				ArrayList<StudentInfo> studentInfos = order2Pay.students.get(StudentSelectActivity.courseIndex);
				{
					// A student already listed for this course, matched by Id, is ignored: no row
					// and no second entry.
					for(int i = 0 ; i < studentInfos.size();i++){
						StudentInfo student = studentInfos.get(i);
						if(student.Id == StudentSelectActivity.studentInfo.Id)
							return;
					}
					
					studentInfos.add(StudentSelectActivity.studentInfo);
					View v = LinearLayout.inflate(EditOrderActivity.this, R.layout.b2c_edit_order_student_item, null);
					// These two views stay hidden for every student row.
					v.findViewById(R.id.buttonOld).setVisibility(View.GONE);
					v.findViewById(R.id.textViewOldCoupon).setVisibility(View.GONE);
					//查询学员使用老生优惠券
					if(StudentSelectActivity.studentInfo != null){
						// The offer section stays hidden until the lookup returns at least one
						// offer; its tags keep the student and the course index for the request
						// and the handlers.
						final View coupon = v.findViewById(R.id.oldLayout);
						coupon.setTag(R.id.tag_student,StudentSelectActivity.studentInfo);
						coupon.setTag(StudentSelectActivity.courseIndex);
						coupon.setVisibility(View.GONE);
						// While another request runs, the offers are not looked up; the row is
						// still added below.
						if(mWaitingDialog == null){
						mWaitingDialog = ProgressDialog.show(EditOrderActivity.this, "数据请求", "请稍后...",true,false);
						NetWorkGetOldUserInfo t  = new NetWorkGetOldUserInfo();
						t.studentInfo = (StudentInfo) coupon.getTag(R.id.tag_student);
						t.classInfo = order2Pay.classInfos.get((Integer) coupon.getTag());
						t.setOnFinishedListener(new OnFinishedListener() {
							
							@Override
							public void onFinished(NewWorkTask t) {
								// One radio button per offer, numbered from 1 in its label;
								// choosing it marks the student as old student with that offer's
								// code. On failure or no offers the section stays hidden.
								if(t.mCode == 1){
									RadioGroup radioGroup = (RadioGroup) coupon.findViewById(R.id.RG);
									ArrayList<OldStudentCoupons> oldStudentCoupons = (ArrayList<OldStudentCoupons>) t.datas;
									if(oldStudentCoupons.size() > 0){
										coupon.setVisibility(View.VISIBLE);
										for(int i = 0 ; i < oldStudentCoupons.size();i++){
											final OldStudentCoupons old = oldStudentCoupons.get(i);
											RadioButton rb = new RadioButton(EditOrderActivity.this);
											rb.setButtonDrawable(R.drawable.shopping_check_background);
											rb.setText("您可以使用老生优惠"+(i+1)+"，订单直减"+old.VoucherFee+"元");
											rb.setTag(old);
											rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
												
												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
													if(isChecked){
														StudentInfo info = (StudentInfo) coupon.getTag(R.id.tag_student);
														info.oldStudentCoupons = (OldStudentCoupons) buttonView.getTag();
														info.bOldStudent = true;
														info.sStudentCode = info.oldStudentCoupons.StudentCode; 
													}
												}
											});
											radioGroup.addView(rb);
										}
									}
								}
								// Runs on every result, so the busy flag is cleared whether or not
								// offers were found.
								mWaitingDialog.dismiss();
								mWaitingDialog = null;
							}
						});
						t.execute();
						}
					}
					
					((TextView)v.findViewById(R.id.textViewName)).setText(StudentSelectActivity.studentInfo.Name);
					((TextView)v.findViewById(R.id.textViewPhone)).setText(StudentSelectActivity.studentInfo.Mobile);
					// Deleting finds the student by Id and removes the list entry and the child
					// view at the same position, which relies on rows being added in the same
					// order as students.
					final View del = v.findViewById(R.id.imageViewDel);
					del.setTag(R.id.tag_student,StudentSelectActivity.studentInfo);
					del.setTag(StudentSelectActivity.courseIndex);
					del.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							StudentInfo s = (StudentInfo) view.getTag(R.id.tag_student);
							LinearLayout layout = layouts.get((Integer) view.getTag());
							ArrayList<StudentInfo> studentInfos = order2Pay.students.get((Integer) view.getTag());
							{
								for(int i = 0 ; i < studentInfos.size();i++){
									StudentInfo student = studentInfos.get(i);
									if(s.Id == student.Id){
										studentInfos.remove(i);
										layout.removeViewAt(i);
										break;
									}
								}
							}
						}
					});
					
					// Shown only for courses flagged bRecommed; its tags give the handler the
					// student and the course block.
					CheckBox radio = (CheckBox) v.findViewById(R.id.radio);
					radioButtons.add(radio);
					if(enrollClassInfo.bRecommed){
						radio.setVisibility(View.VISIBLE);
					}
					else
						radio.setVisibility(View.GONE);
					radio.setTag(R.id.tag_student,StudentSelectActivity.studentInfo);
					radio.setTag(StudentSelectActivity.courseIndex);
					radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							StudentInfo s = (StudentInfo) buttonView.getTag(R.id.tag_student);
							s.bRecomment = isChecked;
							if(isChecked){
								// only one student per course can be the recommender
								ArrayList<CheckBox> radioButtons = (ArrayList<CheckBox>) layouts.get((Integer) buttonView.getTag()).getTag(R.id.tag_recomment);
								for (CheckBox radioButton : radioButtons) {
									if(radioButton != buttonView){
										radioButton.setChecked(false);
										StudentInfo studentInfo = (StudentInfo) radioButton.getTag(R.id.tag_student);
										studentInfo.bRecomment = false;
									}
								}
							}
						}
					});
					// Offers the coupons loaded in onCreate; the chosen code is checked online for
					// this course before it is assigned.
					final View couponView = v.findViewById(R.id.button);
					couponView.setTag(R.id.tag_student,StudentSelectActivity.studentInfo);
					couponView.setTag(R.id.tag_coupon, v.findViewById(R.id.textViewCoupon));
					couponView.setTag(StudentSelectActivity.courseIndex);
					couponView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							if(mDatas.size()==0){
								Toast.makeText(EditOrderActivity.this, "您当前没有可用的优惠券", Toast.LENGTH_SHORT).show();
								return;
							}
							String[] items = new String[mDatas.size()];
							boolean[] select = new boolean[mDatas.size()];
							for(int i = 0 ;i < mDatas.size();i++){
								Map<String, String> category = mDatas.get(i);
								items[i] = category.get("name")+"\n"+category.get("price");
								select [i] = false;
							}
							AlertDialog.Builder dlg = new AlertDialog.Builder(EditOrderActivity.this)
							.setTitle("请选择")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// While another request runs the tap does nothing and the list
									// dialog stays open; it is dismissed only once a check has
									// started.
									if(mWaitingDialog == null){
										mWaitingDialog = ProgressDialog.show(EditOrderActivity.this, "数据请求", "请稍后...",true,false);
										NetWorkIsCouponsOK t = new NetWorkIsCouponsOK();
										t.classInfo = order2Pay.classInfos.get((Integer)v.getTag());
										t.tickNumbers.add(mDatas.get(which).get("code"));
										t.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
											@Override
											public void onFinished(NewWorkTask t) {
												// Cleared first so the early return for an exhausted
												// coupon still frees the form.
												mWaitingDialog.dismiss();
												mWaitingDialog = null;
												NetWorkIsCouponsOK tt = (NetWorkIsCouponsOK) t;
												if(tt.mCode == 1){
													// Only one code was sent, so only coupons.get(0) is
													// examined.
													if(tt.coupons.get(0).hasErrorInfo){
														Toast.makeText(EditOrderActivity.this, tt.coupons.get(0).errorMessage, Toast.LENGTH_SHORT).show();
													}
													else{
														TicketCoupons ticketCoupons = tt.coupons.get(0);
														// Free uses are the server's count minus every
														// assignment of the same code (case ignored) across
														// all courses; 2 allowed with one student already
														// holding it leaves 1, so it is accepted, while 1
														// allowed leaves 0 and is refused.
														int count = ticketCoupons.canUseVoucherCount;
														
														// subtract uses of this coupon already assigned to students
														if(order2Pay.students != null && order2Pay.students.size() > 0){
															for (ArrayList<StudentInfo> studentInfos : order2Pay.students) {
																for(StudentInfo studentInfo : studentInfos){
																	if(studentInfo.coupons != null && studentInfo.coupons.size() > 0){
																		for (TicketCoupons coupons : studentInfo.coupons) {
																			if(coupons.code.equalsIgnoreCase(ticketCoupons.code)){
																				count -- ;
																			}
																		}
																	}
																}
															}
														}
														if(count <= 0){
															Toast.makeText(EditOrderActivity.this, "您使用的优惠券已没有使用次数", Toast.LENGTH_SHORT).show();
															return;
														}
														StudentInfo s = (StudentInfo) v.getTag(R.id.tag_student);
														TextView textView = (TextView) v.getTag(R.id.tag_coupon);
														// The list is replaced, so a student holds one
														// coupon at a time and a new pick overrides the old.
														s.coupons = new ArrayList<TicketCoupons>();
														
														s.coupons.add(tt.coupons.get(0));
														// Shows the server's count of uses, not the count
														// left after other assignments.
														textView.setText(tt.coupons.get(0).price+"元 "+"可使用次数"+tt.coupons.get(0).canUseVoucherCount);
														textView.setVisibility(View.VISIBLE);
													}
												}
												else {
													Toast.makeText(EditOrderActivity.this, "请输入正确的优惠券", Toast.LENGTH_SHORT).show();
												}
												
											}
										});
										t.execute();
										
										dialog.dismiss();
									}
								}
							}).setNegativeButton("取消", null);
							dlg.show();
						}
					});
					// Same check as the picker, but for a code typed by hand; the tags are copied
					// onto the EditText so the dialog handler can reach them.
					final View couponview1 = v.findViewById(R.id.buttonWrite);
					couponview1.setTag(R.id.tag_student,StudentSelectActivity.studentInfo);
					couponview1.setTag(R.id.tag_coupon, v.findViewById(R.id.textViewCoupon));
					couponview1.setTag(StudentSelectActivity.courseIndex);
					couponview1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
					        final EditText editText = new EditText(EditOrderActivity.this);
					        editText.setTag(R.id.tag_student,v.getTag(R.id.tag_student));
					        editText.setTag(R.id.tag_coupon, v.getTag(R.id.tag_coupon));
					        editText.setTag(v.getTag());
					        AlertDialog.Builder customizedDialog = new AlertDialog.Builder(EditOrderActivity.this);
					        customizedDialog.setTitle("请输入您的优惠券号码");
					        customizedDialog.setIcon(android.R.drawable.ic_dialog_info);
					        customizedDialog.setView(editText);
					        customizedDialog.setPositiveButton("确定",
					            new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                	// Empty input, or a request already running, closes the
					                	// dialog without any check.
					                	if (editText.getText().length() > 0 && mWaitingDialog == null) {
					                		mWaitingDialog = ProgressDialog.show(EditOrderActivity.this, "数据请求", "请稍后...",true,false);
											NetWorkIsCouponsOK t = new NetWorkIsCouponsOK();
											t.classInfo = order2Pay.classInfos.get((Integer)editText.getTag());
											t.tickNumbers.add(editText.getText().toString());
											t.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
												@Override
												public void onFinished(NewWorkTask t) {
													mWaitingDialog.dismiss();
													mWaitingDialog = null;
													NetWorkIsCouponsOK tt = (NetWorkIsCouponsOK) t;
													if(tt.mCode == 1){
														if(tt.coupons.get(0).hasErrorInfo){
															Toast.makeText(EditOrderActivity.this, tt.coupons.get(0).errorMessage, Toast.LENGTH_SHORT).show();
														}
														else{
															TicketCoupons ticketCoupons = tt.coupons.get(0);
															// Same usage count as in the picker: assignments of
															// this code to any student are taken off the
															// server's count, and zero or less refuses it.
															int count = ticketCoupons.canUseVoucherCount;
															
															// subtract uses of this coupon already assigned to students
															if(order2Pay.students != null && order2Pay.students.size() > 0){
																for (ArrayList<StudentInfo> studentInfos : order2Pay.students) {
																	for(StudentInfo studentInfo : studentInfos){
																		if(studentInfo.coupons != null && studentInfo.coupons.size() > 0){
																			for (TicketCoupons coupons : studentInfo.coupons) {
																				if(coupons.code.equalsIgnoreCase(ticketCoupons.code)){
																					count -- ;
																				}
																			}
																		}
																	}
																}
															}
															if(count <= 0){
																Toast.makeText(EditOrderActivity.this, "您使用的优惠券已没有使用次数", Toast.LENGTH_SHORT).show();
																return;
															}
															StudentInfo s = (StudentInfo) editText.getTag(R.id.tag_student);
															TextView textView = (TextView) editText.getTag(R.id.tag_coupon);
															s.coupons = new ArrayList<TicketCoupons>();
															s.coupons.add(tt.coupons.get(0));
															textView.setText(tt.coupons.get(0).price+"元 "+"可使用次数"+tt.coupons.get(0).canUseVoucherCount);
															textView.setVisibility(View.VISIBLE);
														}
													}
													else {
														Toast.makeText(EditOrderActivity.this, "请输入正确的优惠券", Toast.LENGTH_SHORT).show();
													}
													
												}
											});
											t.execute();
					                	}
					                }
					            });
					        customizedDialog.setNegativeButton("取消", null);
					        customizedDialog.show();
						}
					});
					// The row is added even when the old-student lookup was skipped because
					// another request was running.
					layout.addView(v);
					
					
				}
			}
			// The address text is district, street, then name and mobile on a third line; the same
			// object becomes the order's delivery address.
			if(requestCode == areacode){
				String string = SelectAddressActivity.addressInfo.sDistrictName;
				string += "\n";
				string += SelectAddressActivity.addressInfo.sStreet;
				string += "\n"; 
				string += SelectAddressActivity.addressInfo.sName;
				string += "  "; 
				string += SelectAddressActivity.addressInfo.sMobile;
				textViewAddress.setText(string);
				order2Pay.addressInfo = SelectAddressActivity.addressInfo;
			}
		}
	}
	
	
	
	
}
