// Host: lets android.app.ActivityGroup run its own code under Robolectric (replaces Robolectric's shadow of it).
package school.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
