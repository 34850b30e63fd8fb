// Host: lets android.widget.TabHost.TabSpec run its own code under Robolectric (replaces Robolectric's shadow of it).
package school.host;

import org.robolectric.annotation.Implements;

@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
