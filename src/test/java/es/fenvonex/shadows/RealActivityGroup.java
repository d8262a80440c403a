package es.fenvonex.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Pass-through shadow: replaces Robolectric's own shadow of ActivityGroup so that the real tab code runs. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
