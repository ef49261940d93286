/*
 * Checks MainActivity's three-page pager and its startup permission request, and that the profile
 * page's create-event row switches to the upload page.
 */
package com.pelvitor.eventapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Fragment.HomeFragment;
import com.pelvitor.eventapp.Fragment.ProfileFragment;
import com.pelvitor.eventapp.Fragment.UploadEventFragment;
import com.pelvitor.eventapp.Util.Method;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithThreePagesAndAsksForPermissions() {
        MainActivity activity = startMain();
        ViewPager viewPager = MainActivity.viewPager;
        // instantiateItem returns the fragment at each position, which fixes the page order the
        // other tests rely on: 0 home, 1 upload, 2 profile.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertTrue(viewPager.getAdapter().instantiateItem(viewPager, 0) instanceof HomeFragment);
        assertTrue(viewPager.getAdapter().instantiateItem(viewPager, 1) instanceof UploadEventFragment);
        assertTrue(viewPager.getAdapter().instantiateItem(viewPager, 2) instanceof ProfileFragment);

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
        // With all three results granted, Method.allowPermitionExternalStorage is true; denying
        // the second result sets it back to false.
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Method.allowPermitionExternalStorage);
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(Method.allowPermitionExternalStorage);
    }

    @Test
    public void profileCreateEventOpensTheUploadPage() {
        MainActivity activity = startMain();
        MainActivity.viewPager.setCurrentItem(2);
        // Idles the main looper so the profile page's views exist before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((LinearLayout) activity.findViewById(R.id.linearLayout_createEvent_profile_fragment)).performClick();
        // The create-event row moves the pager to position 1, the upload page.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
    }
}
