package es.fenvonex.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Pass-through shadow: replaces Robolectric's own shadow of TabHost so that the real tab code runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
