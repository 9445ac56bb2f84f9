package qd.cb.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Lets the real TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
