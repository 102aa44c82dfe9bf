/*
 * Checks that a fragment given a package context inflates views and resolves resources through
 * that context, and that its bread-crumb helpers attach a view to a layout tagged
 * tag_settings_breadcrumb_extra. setPackageContext is called before the fragment is added. A
 * fragment that never receives one uses the activity itself as its package context.
 */
package android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LGPreferenceFragmentTest {

    @Test
    public void layoutsAndResourcesComeFromThePackageContext() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LGPreferenceFragment fragment = new LGPreferenceFragment();
        // The package is the activity's own, yet the fragment creates a separate context for it
        // and counts as remote.
        fragment.setPackageContext(activity, activity.getPackageName(), null);
        activity.getFragmentManager().beginTransaction().add(fragment, "plugin").commitNow();

        assertTrue(fragment.isRemoteFragment());
        assertTrue(fragment.getPackageContext() != activity);
        assertSame(fragment.getPackageContext(), fragment.getContextForResources());
        assertSame(fragment.getPackageContext(), fragment.getLayoutInflater().getContext());
        // The package context carries the Theme_LGE_White style resource.
        assertEquals(com.lge.R.style.Theme_LGE_White, fragment.getPackageContext().getThemeResId());
    }

    @Test(expected = Fragment.InstantiationException.class)
    public void aMissingPackageFailsTheFragment() {
        // An unknown package fails inside setPackageContext itself, before any transaction, as
        // Fragment.InstantiationException.
        new LGPreferenceFragment().setPackageContext(Robolectric.setupActivity(Activity.class), "no.such.pkg", null);
    }

    @Test
    public void addsAndRemovesAViewInTheBreadCrumbBar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout bar = new RelativeLayout(activity);
        // The fragment finds the bar in the activity's content by this tag.
        bar.setTag("tag_settings_breadcrumb_extra");
        activity.setContentView(bar);
        LGPreferenceFragment fragment = new LGPreferenceFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "plugin").commitNow();
        assertSame(activity, fragment.getPackageContext());

        View view = new View(activity);
        // Adding a view makes the bar VISIBLE; removing it detaches the view and sets the bar to
        // GONE.
        fragment.addViewToBreadCrumb(view);
        assertSame(bar, view.getParent());
        assertEquals(View.VISIBLE, bar.getVisibility());
        fragment.removeViewFromBreadCrumb();
        assertNull(view.getParent());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
