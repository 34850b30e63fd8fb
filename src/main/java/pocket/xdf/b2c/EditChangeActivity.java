/*
 * Shows a form for submitting either a class change or a class withdrawal for one enrolled class,
 * chosen by the static flag tui and the static enrollClassInfo that must be set before the
 * activity starts. onCreate fills in the class details and starts two network tasks: delivery ways
 * (class change only), whose names fill up to five radio buttons, and the order detail, whose
 * matching line supplies price, student and applicant data. A blocking progress dialog opened in
 * onCreate closes when the order detail arrives. An address picked in SelectAddressActivity comes
 * back through onActivityResult. The submit button checks the inputs, then sends a commit task
 * that closes the screen on success.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class EditChangeActivity extends Activity {

	/**
	 * Request code given to startActivityForResult for the address picker and matched again in
	 * onActivityResult.
	 */
	int areacode = 2;
	TextView textViewAddress;
	/**
	 * Null until an address is picked; submit sends it as is, and a class change with no address
	 * is refused unless the chosen way is self-pickup.
	 */
	Utils.AddressInfo addressInfo;
	
	// true: withdrawal request, false: class change request
	public static boolean tui = false;
	
	/**
	 * Proxy-applicant and self-applicant options; their listeners mirror each other, so the proxy
	 * name and phone rows are visible exactly while the proxy option is checked.
	 */
	RadioButton radioButtonPerson;
	RadioButton radioButtonMy;
	
	/**
	 * Slots for up to five delivery ways: the button with tag i stands for
	 * deliverWayTask.datas.get(i).
	 */
	RadioButton radioButton1;
	RadioButton radioButton2;
	RadioButton radioButton3;
	RadioButton radioButton4;
	RadioButton radioButton5;
	
	/**
	 * Shipping-address row, hidden for withdrawals and whenever the chosen delivery way has
	 * IsReceiveOwn set.
	 */
	View layoutView;
	View layoutNameView;
	View layoutPhoneView ; 
	
	/**
	 * Order line whose itemID equals enrollClassInfo.WebPayOrderItemId; stays null until the order
	 * detail loads, or if no line matches.
	 */
	Utils.OrderItemInfo orderItemInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_edit_change);

		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		layoutView = findViewById(R.id.course_shipping_address_RelativeLayout);
		layoutNameView = findViewById(R.id.layoutname) ;
		layoutPhoneView = findViewById(R.id.layoutphone) ; 
				
	
		// Indeterminate and not cancelable, so the screen stays blocked until the order-detail
		// callback dismisses it.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...",  true, false);
		
		((TextView)findViewById(R.id.classname)).setText(enrollClassInfo.name);
		((TextView)findViewById(R.id.classcode)).setText(enrollClassInfo.classCode);
		((TextView)findViewById(R.id.card)).setText(enrollClassInfo.CardCode);
	
	
		// Withdrawal mode relabels the title and reason label and hides the target class, delivery
		// way, address and invoice rows.
		if(tui){
			((TextView)findViewById(R.id.nav_title)).setText("退班申请");
			((TextView)findViewById(R.id.course_invoice_info_text)).setText("退班原因");
			findViewById(R.id.layoutclass).setVisibility(View.GONE);
			findViewById(R.id.layoutway).setVisibility(View.GONE);
			layoutView.setVisibility(View.GONE);
			findViewById(R.id.layoutfapiao).setVisibility(View.GONE);
			
			
			
		}
		radioButtonPerson = (RadioButton)findViewById(R.id.radio1);
        radioButtonMy = (RadioButton)findViewById(R.id.radio2);
        // Checking either applicant option unchecks the other, so both listeners fire and agree on
        // the same visibility.
        radioButtonPerson.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					layoutNameView.setVisibility(View.VISIBLE);
					layoutPhoneView.setVisibility(View.VISIBLE);					
					
				}else{
					layoutNameView.setVisibility(View.GONE);
					layoutPhoneView.setVisibility(View.GONE);
				}
			}});
        
        radioButtonMy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					layoutNameView.setVisibility(View.GONE);
					layoutPhoneView.setVisibility(View.GONE);					
					
				}else{
					layoutNameView.setVisibility(View.VISIBLE);
					layoutPhoneView.setVisibility(View.VISIBLE);
				}
			}});
        
        radioButton1 = (RadioButton)findViewById(R.id.radio11);
        radioButton2 = (RadioButton)findViewById(R.id.radio21);
        radioButton3 = (RadioButton)findViewById(R.id.radio31);
        radioButton4 = (RadioButton)findViewById(R.id.radio41);
        radioButton5 = (RadioButton)findViewById(R.id.radio51);
        // each tag is the index of the deliver way shown by the button
        radioButton1.setTag(0);
        radioButton2.setTag(1);
        radioButton3.setTag(2);
        radioButton4.setTag(3);
        radioButton5.setTag(4);
        // On check, the way at this button's tag decides the address row: self-pickup hides it,
        // any other way shows it. For example, checking radioButton3 reads datas.get(2). The five
        // listeners below differ only in the button they are attached to.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(((Utils.DeliverWayInfo)deliverWayTask.datas.get((Integer)buttonView.getTag())).IsReceiveOwn)
					{
						layoutView.setVisibility(View.GONE);				
						
					}else{
						layoutView.setVisibility(View.VISIBLE);						
					}
				}
			}});
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(((Utils.DeliverWayInfo)deliverWayTask.datas.get((Integer)buttonView.getTag())).IsReceiveOwn)
					{
						layoutView.setVisibility(View.GONE);				
						
					}else{
						layoutView.setVisibility(View.VISIBLE);						
					}
				}
			}});
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(((Utils.DeliverWayInfo)deliverWayTask.datas.get((Integer)buttonView.getTag())).IsReceiveOwn)
					{
						layoutView.setVisibility(View.GONE);				
						
					}else{
						layoutView.setVisibility(View.VISIBLE);						
					}
				}
			}});
        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(((Utils.DeliverWayInfo)deliverWayTask.datas.get((Integer)buttonView.getTag())).IsReceiveOwn)
					{
						layoutView.setVisibility(View.GONE);				
						
					}else{
						layoutView.setVisibility(View.VISIBLE);						
					}
				}
			}});
        radioButton5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(((Utils.DeliverWayInfo)deliverWayTask.datas.get((Integer)buttonView.getTag())).IsReceiveOwn)
					{
						layoutView.setVisibility(View.GONE);				
						
					}else{
						layoutView.setVisibility(View.VISIBLE);						
					}
				}
			}});
        
		textViewAddress = (TextView)findViewById(R.id.course_shipping_address_text_v);
		// Tapping the address text opens the picker; the chosen address arrives in
		// onActivityResult.
		textViewAddress.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditChangeActivity.this, SelectAddressActivity.class);
				startActivityForResult(intent, areacode); 
			}});
		// Delivery ways are fetched only for a class change; in withdrawal mode deliverWayTask
		// stays null, which the submit handler checks for.
		if(!tui){
		deliverWayTask = new NetWork.NetWorkGetDeliverWay();
		deliverWayTask.schoolID = enrollClassInfo.schoolId;
		deliverWayTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
		                     
			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				// An mCode of 1 is treated as success; any other value closes the screen.
				if(task.mCode==1)
				{
					// A list of n ways names and shows the first n buttons, e.g. three ways fill
					// radioButton1 to radioButton3. Sizes above five match no case, so no button
					// is shown.
					switch(task.datas.size())
					{
					case 0:
						break;
					case 1:
						radioButton1.setText(((Utils.DeliverWayInfo)task.datas.get(0)).Name);
						radioButton1.setVisibility(View.VISIBLE);						
						break;
					case 2:
						radioButton1.setText(((Utils.DeliverWayInfo)task.datas.get(0)).Name);
						radioButton1.setVisibility(View.VISIBLE);	
						radioButton2.setText(((Utils.DeliverWayInfo)task.datas.get(1)).Name);
						radioButton2.setVisibility(View.VISIBLE);	
						break;
					case 3:
						radioButton1.setText(((Utils.DeliverWayInfo)task.datas.get(0)).Name);
						radioButton1.setVisibility(View.VISIBLE);	
						radioButton2.setText(((Utils.DeliverWayInfo)task.datas.get(1)).Name);
						radioButton2.setVisibility(View.VISIBLE);
						radioButton3.setText(((Utils.DeliverWayInfo)task.datas.get(2)).Name);
						radioButton3.setVisibility(View.VISIBLE);
						break;
					case 4:
						radioButton1.setText(((Utils.DeliverWayInfo)task.datas.get(0)).Name);
						radioButton1.setVisibility(View.VISIBLE);	
						radioButton2.setText(((Utils.DeliverWayInfo)task.datas.get(1)).Name);
						radioButton2.setVisibility(View.VISIBLE);
						radioButton3.setText(((Utils.DeliverWayInfo)task.datas.get(2)).Name);
						radioButton3.setVisibility(View.VISIBLE);	
						radioButton4.setText(((Utils.DeliverWayInfo)task.datas.get(3)).Name);
						radioButton4.setVisibility(View.VISIBLE);
						break;
					case 5:
						radioButton1.setText(((Utils.DeliverWayInfo)task.datas.get(0)).Name);
						radioButton1.setVisibility(View.VISIBLE);	
						radioButton2.setText(((Utils.DeliverWayInfo)task.datas.get(1)).Name);
						radioButton2.setVisibility(View.VISIBLE);
						radioButton3.setText(((Utils.DeliverWayInfo)task.datas.get(2)).Name);
						radioButton3.setVisibility(View.VISIBLE);	
						radioButton4.setText(((Utils.DeliverWayInfo)task.datas.get(3)).Name);
						radioButton4.setVisibility(View.VISIBLE);
						radioButton5.setText(((Utils.DeliverWayInfo)task.datas.get(4)).Name);
						radioButton5.setVisibility(View.VISIBLE);
						break;
					}
					
					// The initial address-row visibility follows the first way, datas.get(0).
					if(deliverWayTask.datas.size()>0){
						if(((Utils.DeliverWayInfo)deliverWayTask.datas.get(0)).IsReceiveOwn)
						{
							layoutView.setVisibility(View.GONE);				
							
						}else{
							layoutView.setVisibility(View.VISIBLE);						
						}
					}
				}else{
					finish();
				}
				
			}});
		deliverWayTask.execute();
		}
		
		// The order detail is loaded in both modes, keyed by the enrolled class's WebPayOrderCode.
		task = new NetWork.NetWorkGetOrderDetail();
		
		task.orderInfo = new Utils.OrderInfo();
		task.orderInfo.code = enrollClassInfo.WebPayOrderCode;
		task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){

			@Override
			public void onFinished(NetWork.NewWorkTask finishedTask) {
				// The callback reads the field task, which is the same object as finishedTask.
				if(task.mCode==1)
				{
					// The first line with a matching itemID is shown and kept; the loop stops
					// there.
					for(Utils.OrderItemInfo orderItemInfo:task.orderInfo.itemInfos)
					{
						if(orderItemInfo.itemID == enrollClassInfo.WebPayOrderItemId)
						{
							((TextView)findViewById(R.id.price)).setText("￥"+orderItemInfo.Price);
							((TextView)findViewById(R.id.student)).setText(orderItemInfo.userInfo.Name);
							EditChangeActivity.this.orderItemInfo = orderItemInfo;
							break;
							
							
						}
					}
					
				}else{
					finish();
				}
				// Runs on success and failure alike, so the blocking dialog from onCreate always
				// closes.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}});
		task.execute();
		findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new commit task is built on each tap.
				NetWork.NetWorkCommitChangeClass task1 = new NetWork.NetWorkCommitChangeClass();
				task1.addressInfo = addressInfo;
				// The first checked button, in order 1 to 5, picks the way. wayInfo stays unset in
				// withdrawal mode, when no ways loaded, or when no button is checked.
				if(deliverWayTask!=null){
					if(deliverWayTask.datas!=null && deliverWayTask.datas.size()>0)
					{
						if(radioButton1.isChecked())
						{
							task1.wayInfo = (Utils.DeliverWayInfo)deliverWayTask.datas.get(0);
						}else if(radioButton2.isChecked()){
							task1.wayInfo = (Utils.DeliverWayInfo)deliverWayTask.datas.get(1);
						}else if(radioButton3.isChecked()){
							task1.wayInfo = (Utils.DeliverWayInfo)deliverWayTask.datas.get(2);
						}else if(radioButton4.isChecked()){
							task1.wayInfo = (Utils.DeliverWayInfo)deliverWayTask.datas.get(3);
						}else if(radioButton5.isChecked()){
							task1.wayInfo = (Utils.DeliverWayInfo)deliverWayTask.datas.get(4);
						}
					}
				}
				
				// Type 3 marks a withdrawal and type 2 a class change.
				if(tui)
				{
					task1.type = 3;
				}else{
					task1.type = 2;
				}
				task1.classInfo = enrollClassInfo;
				// With the proxy option, the typed name and phone are sent. Otherwise the
				// student's own name and mobile from the loaded order line are sent; with no
				// matching order line none are sent.
				if(radioButtonPerson.isChecked())
				{
					task1.name = ((EditText)findViewById(R.id.course_invoice_info_text_v3)).getText().toString().trim();
					task1.phone = ((EditText)findViewById(R.id.course_invoice_info_text_v4)).getText().toString().trim();
						
				}else if(orderItemInfo!=null){
					task1.name = orderItemInfo.userInfo.Name;
					task1.phone = orderItemInfo.userInfo.Mobile;
				}
				
				// Reason, target class code and invoice text are read in both modes, though the
				// class and invoice rows are hidden for withdrawals and the class code is only
				// checked for a change.
				task1.reason =((EditText)findViewById(R.id.course_invoice_info_text_v)).getText().toString().trim();				
				task1.classCode = ((EditText)findViewById(R.id.course_invoice_info_text_v1)).getText().toString().trim();
				task1.itemInfo = orderItemInfo;
				task1.fapiao = ((EditText)findViewById(R.id.course_invoice_info_text_v5)).getText().toString().trim();
				// Checks run in a fixed order: reason, target class (change only), proxy name,
				// proxy phone, then address. The first failure shows a toast and nothing is sent.
				if(task1.reason==null || task1.reason.length()==0)
				{
					Toast.makeText(EditChangeActivity.this, "请填写原因",
							Toast.LENGTH_SHORT).show();
				}else if(!tui && (task1.classCode==null || task1.classCode.length()==0))
				{
					Toast.makeText(EditChangeActivity.this, "请填写转入班级",
							Toast.LENGTH_SHORT).show();
				}else{
					if(radioButtonPerson.isChecked())
					{
						if(task1.name== null || task1.name.length()==0)
						{
							Toast.makeText(EditChangeActivity.this, "请填写代办人姓名",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if(task1.phone==null || task1.phone.length()==0)
						{
							Toast.makeText(EditChangeActivity.this, "请填写代办人手机",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					
					// An address is needed only for a class change with no way chosen or a way
					// that is not self-pickup. For example, a change whose chosen way has
					// IsReceiveOwn true passes with no address.
					if(!tui && task1.addressInfo==null && (task1.wayInfo==null || !task1.wayInfo.IsReceiveOwn))
					{
						Toast.makeText(EditChangeActivity.this, "请填写配送地址",
								Toast.LENGTH_SHORT).show();
					}else{
						// On success the screen closes; on failure the task's error text is shown
						// and the form stays open for another try.
						mWaitingDialog = ProgressDialog.show(EditChangeActivity.this, "数据请求", "请稍后...",  true, false);
						task1.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){

							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								if(task.mCode == 1)
								{
									Toast.makeText(EditChangeActivity.this, "申请成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(EditChangeActivity.this, task.error,
											Toast.LENGTH_SHORT).show();
								}
								// The dialog reference is cleared after dismissal because load and
								// submit share this field.
								mWaitingDialog.dismiss();
								mWaitingDialog = null;
								
							}});
						task1.execute();
					}
				}
			}});
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Builds district and street on separate lines, then name and mobile on a third line, and
		// keeps a reference to the picker's static addressInfo for submit.
		if (resultCode == Activity.RESULT_OK && requestCode == areacode) { 

			String sb = SelectAddressActivity.addressInfo.sDistrictName;
			sb+="\n";
			sb+=SelectAddressActivity.addressInfo.sStreet;
			sb+="\n";
			sb+=SelectAddressActivity.addressInfo.sName;
			sb+="  ";
			sb+=SelectAddressActivity.addressInfo.sMobile;
			textViewAddress.setText(sb);
			addressInfo = SelectAddressActivity.addressInfo;
		}
	}
	/**
	 * Must be set by the caller before launch; onCreate and the submit handler both read it.
	 */
	public static Utils.EnrollClassInfo enrollClassInfo;
	ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetOrderDetail task;
	NetWork.NetWorkGetDeliverWay deliverWayTask;
}
