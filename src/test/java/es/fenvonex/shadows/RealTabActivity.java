package es.fenvonex.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Pass-through shadow: replaces Robolectric's own shadow of TabActivity so that the real tab code runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
