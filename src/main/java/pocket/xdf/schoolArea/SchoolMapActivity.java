/*
 * Shows a toast saying Google Maps is unsupported on this device and finishes at once, so no map
 * ever appears.
 */
package pocket.xdf.schoolArea;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class SchoolMapActivity extends  FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this.getApplicationContext(), "您的设备不支持Google地图", Toast.LENGTH_SHORT).show();
        this.finish();
	}
}
