/*
 * Shows the about page with a back arrow and the version name that Utils.getAppVersionName reads
 * for this app.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pocket.xdf.R;
import pocket.xdf.utility.Utils;

/**
 * 关于: shows the app's version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.textViewVersion)).setText("版本：" + Utils.getAppVersionName(this));
	}
}
