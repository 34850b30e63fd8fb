// Host: lets android.app.TabActivity run its own code under Robolectric (replaces Robolectric's shadow of it).
package school.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(android.app.TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
