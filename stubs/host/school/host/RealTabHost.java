// Host: lets android.widget.TabHost run its own code under Robolectric (replaces Robolectric's shadow of it).
package school.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(android.widget.TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
