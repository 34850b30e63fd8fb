/*
 * Base activity that stores itself in sActivity each time it resumes.
 */
package pocket.xdf;

import android.app.Activity;

public class XDFActivity extends Activity {
    public static  Activity sActivity;
    @Override
    protected void onResume() {
    	super.onResume();
    	sActivity=this;
    }
}
