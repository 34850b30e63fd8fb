/*
 * SimpleAdapter that binds text from row maps and, using the parallel applayInfos list, gives each
 * row one action button. Whether the button shows, and whether it cancels or pays, depends on
 * ApplyType and on the first status's OrderStateId and Submoney. The adapter is the button's click
 * listener, and the row position travels in the button tag. Cancel asks for confirmation, runs
 * NetWorkCancelApplay and removes the row from both lists on success. Pay fetches a supplement ID
 * and opens OrderPayActivity through its static orderStateInfo. One shared progress dialog limits
 * the adapter to one request at a time.
 */
package pocket.xdf.b2c;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork.NetWorkCancelApplay;
import pocket.xdf.utility.NetWork.NetWorkGetSupplement;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils.ApplayInfo;
import pocket.xdf.utility.Utils.ApplayStatus;
import pocket.xdf.utility.Utils.OrderStateInfo;

public class ApplayListAdapter extends SimpleAdapter implements
		View.OnClickListener
{
	private Context context;
	/**
	 * The same list handed to super, so removing from it and then notifying updates the display.
	 */
	List<? extends Map<String, ?>> data;

	/**
	 * Filled by the owning activity. Index i must describe the same application as row i of data.
	 */
	public ArrayList<ApplayInfo> applayInfos = new ArrayList<ApplayInfo>();

	public ApplayListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to)
	{
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		// position indexes both data (through super) and applayInfos.
		ApplayInfo applayInfo = applayInfos.get(position);
		Button button = (Button) view.findViewById(R.id.cancel);
		// Reset on every bind because row views are reused, and a recycled view would otherwise
		// keep the previous row's state and label.
		button.setVisibility(View.GONE);
		button.setText("取消转退班申请");
		if(applayInfo.status!=null && applayInfo.status.size()>0)
		{
			// Type 2 can cancel when the state is below 13 or equals 111. Type 3 can cancel when
			// the state is below 23 or equals 211. States 19 and 29 with a positive Submoney
			// switch the button to pay. For example, type 3 with state 19 and Submoney 50 passes
			// the cancel test, since 19 < 23, and is then relabelled 补款.
			ApplayStatus status = applayInfo.status.get(0);
			if(applayInfo.ApplyType==2)
			{
				if(status.OrderStateId < 13 || status.OrderStateId == 111)
				{
					button.setVisibility(View.VISIBLE);

				}
			}
			if(applayInfo.ApplyType==3)
			{
				if(status.OrderStateId < 23 || status.OrderStateId == 211)
				{
					button.setVisibility(View.VISIBLE);
				}
			}
			// Checked last so it overrides the cancel label set above.
			if(status.OrderStateId == 19 || status.OrderStateId == 29)
			{
				if(status.Submoney>0)
				{
					button.setVisibility(View.VISIBLE);
					button.setText("补款");
				}
			}
		}
		
		// The tag carries the position for onClick, which reads it back as an Integer.
		button.setTag(position);
		button.setOnClickListener(this);
		
		// Type 2 shows the delivery-way block. Every other type hides it and uses the other reason
		// prefix.
		if(applayInfo.ApplyType==2)
		{
			TextView tv = (TextView) view.findViewById(R.id.reasonpre);
			tv.setText("转班原因：");
			View layoutway = view.findViewById(R.id.layoutway);
			layoutway.setVisibility(View.VISIBLE);
		}
		else
		{
			TextView tv = (TextView) view.findViewById(R.id.reasonpre);
			tv.setText("退班原因：");
			View layoutway = view.findViewById(R.id.layoutway);
			layoutway.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Repeats the getView rules so a tap does what the label says. A paying row is excluded
		// from cancel, as in the type 3 case and in type 2, where 19 and 29 already fail the
		// cancel test.
		ApplayInfo applayInfo = applayInfos.get((Integer)v.getTag());
		if(applayInfo.status!=null && applayInfo.status.size()>0)
		{
			ApplayStatus status = applayInfo.status.get(0);
			if(applayInfo.ApplyType==2)
			{
				if(status.OrderStateId < 13 || status.OrderStateId == 111)
				{
					showAlert((Integer)v.getTag());
				}
			}
			if(applayInfo.ApplyType==3)
			{
				// State 19 with a Submoney labels the button 补款, so the tap only pays.
				if((status.OrderStateId < 23 || status.OrderStateId == 211) && !(status.OrderStateId == 19 && status.Submoney>0))
				{
					showAlert((Integer)v.getTag());
				}
			}
			if((status.OrderStateId == 19 || status.OrderStateId == 29) && status.Submoney>0)
			{
				getSupplay(applayInfo);
			}
		}
	}
	
	ProgressDialog mWaitingDialog;	

	/**
	 * A running request leaves mWaitingDialog non-null, so further taps are ignored until it
	 * finishes.
	 */
	private void getSupplay(final ApplayInfo applayInfo)
	{
		if (mWaitingDialog == null)
		{
			mWaitingDialog = ProgressDialog.show(context, "申请补款单中",
					"请稍后...", true, false);
			NetWorkGetSupplement t = new NetWorkGetSupplement();
			t.applay = applayInfo;
			t.setOnFinishedListener(new OnFinishedListener()		
			{
				@Override
				public void onFinished(NewWorkTask task)
				{
					if(task.mCode == 1)
					{
						NetWorkGetSupplement t = (NetWorkGetSupplement) task;
						Intent intent = new Intent(
								context,
								OrderPayActivity.class);
						OrderPayActivity.orderStateInfo = new OrderStateInfo();
						// SupplementID is parsed as an int for payno. The amount to pay is the
						// first status's Submoney as a string.
						OrderPayActivity.orderStateInfo.payno = Integer.parseInt(t.SupplementID);
						OrderPayActivity.orderStateInfo.price2pay = applayInfo.status.get(0).Submoney+"";
						context.startActivity(intent);
					}
					else
					{
						Toast.makeText(context, task.error, Toast.LENGTH_SHORT).show();
					}
					mWaitingDialog.dismiss();
					mWaitingDialog=null;

				}
			});
			t.execute();
		}
	}
	/**
	 * pos is captured when the dialog is built and used again when the cancel finishes.
	 */
	private void showAlert(final int pos)
	{
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
				this.context);
		alertbBuilder
				.setTitle("提示")
				.setMessage("你确定要取消？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (mWaitingDialog == null)
						{
							mWaitingDialog = ProgressDialog.show(context, "取消中",
									"请稍后...", true, false);
							NetWorkCancelApplay t = new NetWorkCancelApplay();
							t.setOnFinishedListener(new OnFinishedListener()		
							{
								@Override
								public void onFinished(NewWorkTask task)
								{
									if(task.mCode == 1)
									{
										Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
										// Removing at the same index from both lists keeps them
										// aligned for later binds and taps.
										data.remove(pos);
										applayInfos.remove(pos);
										notifyDataSetChanged();
									}
									else
									{
										Toast.makeText(context, task.error, Toast.LENGTH_SHORT).show();
									}
									mWaitingDialog.dismiss();
									mWaitingDialog=null;

								}
							});
							// The application is read at confirm time, after the listener is
							// attached and before the task starts.
							t.applayInfo = applayInfos.get(pos);
							t.execute();
						}

					}
				}).setNegativeButton("取消", null).create();
		alertbBuilder.show();
	}
}
