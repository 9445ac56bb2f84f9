package qd.cb.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Lets the real ActivityGroup run. */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends ParentActivityShadow {
}
