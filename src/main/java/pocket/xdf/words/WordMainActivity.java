/*
 * Serves as the entry screen for word study. A login button opens LoginDialog and hides itself
 * once Utils.GetUserInfo returns a user, both when the dialog closes and on every resume. Two
 * buttons open WordCategoryActivity with the "type" extra set to 1 or 2, and a third opens
 * WordsNewListActivity.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.Utils;

public class WordMainActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wordmain);
		
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialog dlg = new LoginDialog(WordMainActivity.this);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
						// Checked when the dialog closes, so the button stays visible if it was
						// closed without a login.
						if(Utils.GetUserInfo() != null)
							findViewById(R.id.btnLogin).setVisibility(View.INVISIBLE);						
					}});
				dlg.show();				
			}
		});	
		
		findViewById(R.id.buttonExamCategory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(WordMainActivity.this, WordCategoryActivity.class);	
		    	intent.putExtra("type", 1);
		    	startActivity(intent);	
			}
		});	 
		findViewById(R.id.buttonStudyCategory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(WordMainActivity.this, WordCategoryActivity.class);	
		    	intent.putExtra("type", 2);
		    	startActivity(intent);	
			}
		});	 
		findViewById(R.id.buttonNewWords).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(WordMainActivity.this, WordsNewListActivity.class);	
		    	startActivity(intent);	
			}
		});	 
	}
	@Override
	protected void onResume() {		
		super.onResume();
		// Checked again on resume, covering a login made on another screen; INVISIBLE keeps the
		// button's space in the layout.
		if(Utils.GetUserInfo() != null)
			findViewById(R.id.btnLogin).setVisibility(View.INVISIBLE);						
	}
}
