/*
 * Shows the order number and amount due from the static orderStateInfo, which must be set before
 * this activity starts, and offers two payment buttons. Each button opens a blocking progress
 * dialog and runs a NetWork.NetWorkPayBefore task for the order. When the task finishes with mCode
 * 1, the first button builds a PayReq from the fields the task returned and sends it through the
 * IWXAPI. The second button instead opens the task's url with ACTION_VIEW. Both buttons share the
 * mWaitingDialog and mtask fields, so each press replaces the previous task reference.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class OrderPayActivity extends Activity{
	/**
	 * Assigned by the caller before launch; onCreate reads payno and price2pay from it straight
	 * away, so a null value fails at startup.
	 */
	public static Utils.OrderStateInfo orderStateInfo;
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_order_pay);
		String APP_ID = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		
		MobclickAgent.onEvent(this, "PayOrder");

		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView textView_OrderNo = (TextView)findViewById(R.id.order_no_v);
		textView_OrderNo.setText(orderStateInfo.payno + "");
		
		
		// price2pay arrives as a string; parsing it lets it be shown with two decimals, e.g.
		// "99.5" is shown as 99.50. A non-numeric value throws NumberFormatException here.
		float fMoney = Float.parseFloat(orderStateInfo.price2pay);
		TextView tMoney = (TextView)findViewById(R.id.course_price);
		tMoney.setText(String.format("%.2f",fMoney));
		
		findViewById(R.id.btnpay1).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mWaitingDialog = ProgressDialog.show(OrderPayActivity.this, "数据请求", "请稍后...",true, false);
				mtask = new NetWork.NetWorkPayBefore();
	    		mtask.orderStateInfo = orderStateInfo;
	    		// BankId is set only on this path; the url path leaves it at whatever the task
	    		// holds by default.
	    		mtask.BankId = "17";
	    		mtask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						// The dialog is closed on every outcome; any code other than 1 simply ends
						// the flow with no message.
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
						if (mtask.mCode == 1) {
							MobclickAgent.onEvent(OrderPayActivity.this, "PayButton");
							PayReq req = new PayReq();
							req.appId = mtask.strappid;
							req.partnerId = mtask.strpartnerid;
							req.prepayId = mtask.strprepayid;
							req.nonceStr = mtask.strnoncestr;
							req.timeStamp = mtask.strtimeStamp;
							req.packageValue = mtask.strtpackage;
							req.sign = mtask.strsign_;
							
							api.sendReq(req);
						}
					}
				});
	    		mtask.execute();
			}
		});
		
		findViewById(R.id.btnpay2).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mWaitingDialog = ProgressDialog.show(OrderPayActivity.this, "数据请求", "请稍后...",true, false);
				mtask = new NetWork.NetWorkPayBefore();
		        mtask.orderStateInfo = orderStateInfo;
		        mtask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
						if (mtask.mCode == 1) {
							MobclickAgent.onEvent(OrderPayActivity.this, "PayButton");
							Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(mtask.url));
							startActivity(intent);
						}
					}
				});
		        mtask.execute();
			}
		});
	}
	
	/**
	 * Replaced on each pay press and set back to null when that press's task finishes.
	 */
	ProgressDialog  mWaitingDialog;
	NetWork.NetWorkPayBefore mtask;
}
