/*
 * Drives MainActivity in Robolectric from a launcher intent through its first-run screens. launch,
 * click and idle each let the main looper run for two seconds, so fragment changes land before
 * shown reads the fragment in main_container. One test leaves every permission non-dangerous and
 * expects the legal screen at once. The other registers dangerous permissions, answers the
 * request, then steps through the legal, info, requirements, sign-in and two first-time detail
 * pages to the dashboard. Both write PNG screenshots of the window.
 */
package com.melbevan.performance.android.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbevan.performance.android.experience.ui.fragments.AppRequirementsFragment;
import com.melbevan.performance.android.experience.ui.fragments.InfoPageFirstTimeFragment;
import com.melbevan.performance.android.experience.ui.fragments.LegalReviewFragment;
import com.melbevan.performance.android.experience.ui.fragments.LoginFragment;
import com.melbevan.performance.android.experience.ui.fragments.PermissionsFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunsMainFragment;
import com.melbevan.performance.android.experience.ui.fragments.UserDetailFirstTimeFragment;
import com.melbevan.performance.android.experience.ui.fragments.VehicleDetailFirstTimeFragment;
import com.roughike.bottombar.BottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics make draw render real pixels for the screenshots, and the qualifiers give a
 * 360x640 dp screen at xxhdpi, which is 1080x1920 px and matches the size screenshot measures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityStartTest {

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.melbevan.performance.android.experience", MainActivity.class.getName());
        // setup runs create, start, postCreate, resume and visible before the activity is
        // returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Lays the window out at a phone's size (1080x1920) and writes what it draws to target/screens. */
    private static void screenshot(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs fix the decor at 1080x1920 whatever size it asks for, so the layout and
        // the bitmap match.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // idleFor advances the paused main looper's clock by two seconds and runs everything
        // posted or delayed within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void click(MainActivity activity, int id) {
        // Looks the id up inside the shown fragment's view, so the same id can name a different
        // button on each page.
        shown(activity).getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void freshInstallShowsFirstGateAndScreenshot() throws Exception {
        // Without permission infos Robolectric counts no permission as dangerous: the first gate with
        // a screen of its own shows (the permission gate draws only the system's dialog).
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof LegalReviewFragment);
        assertEquals(activity.getString(R.string.legal_agreement_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        screenshot(activity, "phone-start.png");
    }

    @Test
    public void gatesAndSignInLeadToDashboardWithBottomBar() throws Exception {
        // Registering these as dangerous makes them count as runtime permissions, so the
        // permission gate comes first instead of being passed over.
        String[] dangerous = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String name : dangerous) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof PermissionsFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();

        assertTrue(shown(activity) instanceof LegalReviewFragment);
        click(activity, R.id.btn_accept);
        assertTrue(shown(activity) instanceof InfoPageFirstTimeFragment);
        ((Spinner) shown(activity).getView().findViewById(R.id.spinner_country)).setSelection(3);
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.privacy_policy_layout)).getChildCount());
        // btn_accept exists on each gate page, and click finds it in whichever fragment is
        // showing.
        click(activity, R.id.btn_accept);
        assertTrue(shown(activity) instanceof AppRequirementsFragment);
        click(activity, R.id.btn_accept);
        assertTrue(shown(activity) instanceof LoginFragment);

        click(activity, R.id.google_login);
        // The sign-in screen is never run: its own intent comes back as the result data with
        // RESULT_OK.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        idle();
        assertTrue(shown(activity) instanceof UserDetailFirstTimeFragment);
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof VehicleDetailFirstTimeFragment);
        // The second next_button is on the vehicle page, and pressing it leads to the dashboard.
        click(activity, R.id.next_button);

        assertTrue(shown(activity) instanceof RunsMainFragment);
        // The bottom bar is taken as the second child of main_activity's parent, and it must be
        // visible with five children.
        View bar = ((ViewGroup) activity.findViewById(R.id.main_activity).getParent()).getChildAt(1);
        assertTrue(bar instanceof BottomBar && bar.isShown() && ((ViewGroup) bar).getChildCount() == 5);
        screenshot(activity, "phone-dashboard.png");
    }
}
