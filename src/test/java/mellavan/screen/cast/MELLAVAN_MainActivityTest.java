/*
 * Robolectric tests that launch MELLAVAN_MainActivity through one helper and check its full-screen
 * layout, the consent dialog for EEA locales, the storage permission request, ad loading tied to
 * the installer package, and where the Start button leads. All launches share one application
 * object, so installer names, granted permissions and saved preferences set earlier in a test
 * carry over to every later launch in that test, and the order of steps inside a test matters. The
 * stubbed consent and ad classes make results repeatable: the locale's country decides the EEA
 * check, and interstitials count as loaded the moment they are requested.
 */
package mellavan.screen.cast;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MELLAVAN_MainActivityTest {

    /**
     * The same application the activity under test runs in, so package manager and shadow state
     * set through it are what the activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and visible, so everything onCreate does (dialog,
     * permission request, ad load) has already happened on return; every call builds a new
     * activity.
     */
    private MELLAVAN_MainActivity launch() {
        return Robolectric.buildActivity(MELLAVAN_MainActivity.class).setup().get();
    }

    /**
     * Sets the installer of this app's own package, which isStoreVersion and the ad loading read
     * on the next launch.
     */
    private void installFrom(String installer) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so each call yields the
     * next start, and null when nothing was started, as when the toast fallback fires.
     */
    private String startedAction() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mainScreenIsFullScreenAndScaledFromTheDesign() {
        MELLAVAN_MainActivity activity = launch();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[] {R.id.fullbg, R.id.text_show, R.id.adView, R.id.adView1}) {
            assertNotNull(activity.findViewById(id));
        }
        View button = activity.findViewById(R.id.button);
        // These pixel sizes hold only for the screen and density qualifiers above; other
        // qualifiers scale the button differently.
        assertEquals(404, button.getLayoutParams().width);
        assertEquals(163, button.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsAskedOnceInTheEeaAndTheAnswerLetsTheAppGoOn() {
        MELLAVAN_MainActivity activity = launch();
        AlertDialog dialog = ConsentSDK.Builder.dialog;
        assertTrue(dialog.isShowing());
        // The storage permission is not requested until the consent dialog is answered.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The stub's buttons both report an EEA location; saving the flag and closing the dialog
        // are left to the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        assertFalse(dialog.isShowing());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // A second launch finds the saved flag, skips the dialog and asks for the permission at
        // once.
        assertNotNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void consentIsSkippedOutsideTheEeaAndWithoutNetwork() {
        // Robolectric's default locale has a country outside the EEA list, so no dialog blocks the
        // request.
        assertNotNull(shadowOf(launch()).getLastRequestedPermission());

        RuntimeEnvironment.setQualifiers("de-rDE");
        // An EEA locale with no active network must also skip the dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNotNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void storagePermissionIsAskedUntilGranted() {
        PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        // Request code 1 is the code the activity expects back in onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        MELLAVAN_MainActivity activity = launch();
        request = shadowOf(activity).getLastRequestedPermission();
        // An empty result, as from an interrupted request, and a partial grant must both leave the
        // last request unchanged, meaning the activity makes no new request within the same run.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With both permissions already granted app-wide, a fresh launch asks for nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void adsLoadOnlyForStoreInstalls() {
        // By default no installer is set, so the app is not a store install and no interstitial is
        // loaded.
        assertFalse(launch().interstitialAd.isLoaded());
        assertFalse(MELLAVAN_MainActivity.isStoreVersion(app));

        installFrom("com.android.vending");
        assertTrue(launch().interstitialAd.isLoaded());
        // The feedback installer also counts as a store install.
        installFrom("com.google.android.feedback");
        assertTrue(MELLAVAN_MainActivity.isStoreVersion(app));
        installFrom("com.example.other");
        assertFalse(MELLAVAN_MainActivity.isStoreVersion(app));
    }

    @Test
    public void startOpensWifiDisplaySettings() {
        launch().findViewById(R.id.button).performClick();
        assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", startedAction());

        installFrom("com.android.vending");
        MELLAVAN_MainActivity activity = launch();
        activity.findViewById(R.id.button).performClick();
        // The stub's show clears the loaded flag, so this holds only if the activity did not show
        // the ad or loaded a new one when it closed.
        assertTrue(activity.interstitialAd.isLoaded());
        assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", startedAction());
    }

    @Test
    public void startFallsBackToCastSettingsThenToAToast() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that nothing resolves fails, which is what
        // drives the fallbacks below.
        shadowOf(app).checkActivities(true);
        ResolveInfo cast = new ResolveInfo();
        cast.activityInfo = new ActivityInfo();
        cast.activityInfo.packageName = "com.android.settings";
        cast.activityInfo.name = "CastSettings";
        // Only CAST_SETTINGS resolves, so the Wi-Fi display intent fails and the cast intent is
        // started instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.CAST_SETTINGS"), cast);
        launch().findViewById(R.id.button).performClick();
        assertEquals("android.settings.CAST_SETTINGS", startedAction());

        // With no target left for either intent, the activity must start nothing and show the
        // toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent("android.settings.CAST_SETTINGS"), "com.android.settings");
        installFrom("com.android.vending");
        MELLAVAN_MainActivity activity = launch();
        activity.findViewById(R.id.button).performClick();
        assertNull(startedAction());
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.interstitialAd.isLoaded());
    }
}
