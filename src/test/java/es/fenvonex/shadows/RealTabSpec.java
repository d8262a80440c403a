package es.fenvonex.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Pass-through shadow: replaces Robolectric's own shadow of TabHost.TabSpec so that the real tab code runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
