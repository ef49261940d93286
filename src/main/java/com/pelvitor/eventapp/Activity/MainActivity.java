/*
 * Shows three tabbed pages in a ViewPager and asks for storage and location permissions on every
 * onCreate. The combined outcome of the request goes into Method.allowPermitionExternalStorage.
 * The pager is kept in a static field reachable from anywhere in the app. Back is ignored unless
 * Method.onBackPress is true.
 */
package com.pelvitor.eventapp.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pelvitor.eventapp.Fragment.HomeFragment;
import com.pelvitor.eventapp.Fragment.ProfileFragment;
import com.pelvitor.eventapp.Fragment.UploadEventFragment;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    // pages: 0 home, 1 create event, 2 profile
    public static ViewPager viewPager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Method.forceRTLIfSupported(getWindow(), MainActivity.this);

        final String[] titles = getResources().getStringArray(R.array.main_pages);
        viewPager = findViewById(R.id.viewPager_main);
        // FragmentPagerAdapter calls getItem only for a page that has no fragment yet, so each
        // case creates a new instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new UploadEventFragment();
                    // Any position past 1 lands here, so a fourth title in the array would add a
                    // second profile page.
                    default:
                        return new ProfileFragment();
                }
            }

            @Override
            public int getCount() {
                // The page count comes from the string array, so it must hold one title for each
                // page the switch expects.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout_main);
        tabLayout.setupWithViewPager(viewPager);

        // Asked on every onCreate, recreation included. 101 is the request code, which
        // onRequestPermissionsResult does not check.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which comes from a cancelled request, gives false. The flag stays true
        // only if every permission was granted, so storage granted with location denied gives
        // false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        Method.allowPermitionExternalStorage = granted;
    }

    @Override
    public void onBackPressed() {
        // With the flag false, back does nothing at all, not even closing the app.
        if (Method.onBackPress) {
            super.onBackPressed();
        }
    }
}
