/*
 * Shows the suggestion screen; its feedback button only shows a confirmation toast and closes the
 * activity.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import pocket.xdf.R;

public class SuggestActivity extends Activity
{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);

		// The button is searched for only inside the textview_edit_contact view.
		findViewById(R.id.textview_edit_contact).findViewById(R.id.btnfeedback).setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						SuggestActivity.this.finish();
					}
				});
	}
}
