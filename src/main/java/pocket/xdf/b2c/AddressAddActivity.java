/*
 * Shows a form for creating or editing one delivery address. The launching screen picks the mode
 * through the static addressInfo: null gives an empty form with the delete button hidden, and
 * non-null fills the fields and lends its ID to save and delete. Save checks the fields in order,
 * shows a blocking progress dialog and runs the add-or-update task. Save and delete both close the
 * screen only when the task reports code 1. The district field gets its text and tag from
 * AreaSelectActivity, which receives the view through a static field.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import pocket.xdf.R;
import pocket.xdf.more.AreaSelectActivity;
import pocket.xdf.utility.NetWork.NetWorkAddOrUpdateDeliverAddress;
import pocket.xdf.utility.NetWork.NetWorkDeleteDeliverAddress;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils.AddressInfo;

public class AddressAddActivity extends Activity
{
	/**
	 * Must be set by the caller before startActivity. Because it is static, it keeps its value
	 * across launches until a caller overwrites it.
	 */
	public static AddressInfo addressInfo = null;
	EditText editTextName;
	EditText editTextMobil;
	EditText editTextPost;
	EditText editTextStreet;
	TextView textViewAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_address_addone);

		findViewById(R.id.nav_back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});	

		// Records this analytics event each time the screen is created, not when save is tapped.
		MobclickAgent.onEvent(this, "FullAddress_SaveButton");


		editTextName = (EditText) findViewById(R.id.textview_name);
		editTextMobil = (EditText) findViewById(R.id.textview_mobil);
		editTextPost = (EditText) findViewById(R.id.textview_personno);
		editTextStreet = (EditText) findViewById(R.id.textview_address_placedetail);
		textViewAddress = (TextView) findViewById(R.id.textview_address_place);



		findViewById(R.id.btnnavsave).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Fields are checked in the order name, mobile, postcode, district, street. The
				// first one that is empty after trimming shows the same toast and returns before
				// any request is sent.
				AddressInfo info = new AddressInfo();
				info.sName = editTextName.getText().toString().trim();
				if(info.sName.length()==0)
				{
					Toast.makeText(AddressAddActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
				info.sMobile = editTextMobil.getText().toString().trim();
				if(info.sMobile.length()==0)
				{
					Toast.makeText(AddressAddActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
				info.sPostCode = editTextPost.getText().toString().trim();
				if(info.sPostCode.length()==0)
				{
					Toast.makeText(AddressAddActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
				info.sDistrictName =  textViewAddress.getText().toString().trim();
				if(info.sDistrictName.length()==0)
				{
					Toast.makeText(AddressAddActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
				// The code comes from the view's tag, set either from the edited address or by
				// AreaSelectActivity. Only the displayed name is checked for emptiness, not this
				// tag.
				info.sDistrictCode =  (String) textViewAddress.getTag();
				info.sStreet = editTextStreet.getText().toString().trim();
				if(info.sStreet.length()==0)
				{
					Toast.makeText(AddressAddActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
				// Copying the ID ties the request to the record being edited. For a new address
				// the ID keeps its default.
				if(addressInfo!=null)
					info.ID = addressInfo.ID;

				// The last argument makes the dialog non-cancelable, so the user cannot tap save
				// again or leave while the request runs.
				mWaitingDialog = ProgressDialog.show(AddressAddActivity.this,"数据请求", "请稍后...",
						true, false);
				NetWorkAddOrUpdateDeliverAddress task = new NetWorkAddOrUpdateDeliverAddress();
				task.addressInfo = info;
				task.setOnFinishedListener(new OnFinishedListener()
				{

					@Override
					public void onFinished(NewWorkTask task)
					{
						// Any code other than 1 keeps the screen open with the typed data intact.
						// The dialog is dismissed either way.
						if(task.mCode==1)
						{
							finish();
						}
						mWaitingDialog.dismiss();
						mWaitingDialog=null;
					}
				});
				task.execute();
			}
		});
		
		Button btdel = (Button) findViewById(R.id.btndel);
		btdel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// This is reachable only in edit mode, since the button is made invisible when
				// addressInfo is null.
				mWaitingDialog = ProgressDialog.show(AddressAddActivity.this,"数据请求", "请稍后...",
						true, false);
				NetWorkDeleteDeliverAddress task = new NetWorkDeleteDeliverAddress();
				task.addressInfo = addressInfo;
				task.setOnFinishedListener(new OnFinishedListener()
				{
					
					@Override
					public void onFinished(NewWorkTask task)
					{
						if(task.mCode==1)
						{
							finish();
						}
						mWaitingDialog.dismiss();
						mWaitingDialog=null;
					}
				});
				task.execute();
			}
		});

		if(addressInfo==null)
		{
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			btdel.setVisibility(View.INVISIBLE);
		}
		else
		{
			editTextPost.setText(addressInfo.sPostCode);
			editTextName.setText(addressInfo.sName);
			editTextStreet.setText(addressInfo.sStreet);
			editTextMobil.setText(addressInfo.sMobile);
			textViewAddress.setText(addressInfo.sDistrictName);
			textViewAddress.setTag(addressInfo.sDistrictCode);
		}



		textViewAddress.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// AreaSelectActivity is handed the view itself and writes the chosen area back
				// into it.
				AreaSelectActivity.textView = textViewAddress;
				Intent intent = new Intent(AddressAddActivity.this,AreaSelectActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Shared by the save and delete callbacks and reset to null when each request ends.
	 */
	ProgressDialog mWaitingDialog;
}
