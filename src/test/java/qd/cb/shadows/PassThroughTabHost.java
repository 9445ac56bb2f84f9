package qd.cb.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run instead of Robolectric's fake one, so tab children start. */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
