/*
 * Runs the app's single screen. On create it goes fullscreen, scales its views to the display,
 * then either shows a consent dialog or goes straight to loading ads and checking storage
 * permissions. The dialog appears only on a first run that is online and inside the EEA, and a
 * stored flag stops it from appearing again. The start button opens the system wireless display
 * settings, falling back to cast settings. If an interstitial is loaded, it is shown first and
 * settings open only once it is closed. Ads are requested only when the installer is one of two
 * listed packages.
 */
package mellavan.screen.cast;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MELLAVAN_MainActivity extends Activity {

    ImageView btn,text_show;
    int w,h;
    RelativeLayout fullbg;
    private ConsentSDK consentSDK;
    /**
     * Set once in init and read by every ad loader. When false, no ad request is ever made.
     */
    public static boolean isfromplay;
    /**
     * Created only by loadInterstitial, which first runs from goToMain. enablingWiFiDisplay reads
     * it, so it relies on goToMain having run.
     */
    InterstitialAd interstitialAd;
    AdView adView,adView1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mellavan_activity_main);
        init();

        // Must follow init, because it sets layout params on the views init looked up.
        resize();

        initConsentSDK(MELLAVAN_MainActivity.this);

        // The checks run left to right and stop at the first false one. The stored flag is read
        // first, then the network, then the location check.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();

                    // The builder keeps the dialog in a static field, so it is closed here before
                    // the app continues.
                    ConsentSDK.Builder.dialog.dismiss();

                    goToMain();
                }
            });
        } else {
            goToMain();
        }

    }

    private void init() {

        isfromplay = isStoreVersion(MELLAVAN_MainActivity.this);
        btn=findViewById(R.id.button);
        fullbg=findViewById(R.id.fullbg);
        text_show=findViewById(R.id.text_show);
    }

    // Sizes and margins are scaled from a 1080x1920 design.
    private void resize() {
        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;
        // Multiplying before dividing keeps integer precision. On a 720x1280 screen the width is
        // 607*720/1080 = 404 (404.67 truncated) and the height is 245*1280/1920 = 163.
        RelativeLayout.LayoutParams r=new  RelativeLayout.LayoutParams(607*w/1080,245*h/1920);
        r.setMargins(249*w/1080,1505*h/1920,225*w/1080,170*h/1920);
        btn.setLayoutParams(r);

        RelativeLayout.LayoutParams r1=new  RelativeLayout.LayoutParams(w,h);
        fullbg.setLayoutParams(r1);

        RelativeLayout.LayoutParams s=new  RelativeLayout.LayoutParams(794*w/1080,332*h/1920);
        s.setMargins(29*w/1080,761*h/1920,257*w/1080,827*h/1920);
        text_show.setLayoutParams(s);

    }


    public void enablingWiFiDisplay(final Context context) {
        // When an ad is ready, opening settings is deferred to onAdClosed. The listener is
        // attached before show so that the close is caught.
        if (interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){

                public void onAdClosed() {
                    // Replaces the closed ad with a new one, so the next tap may show an ad again.
                    loadInterstitial();
                    try {
                        Intent launchIntent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
                        context.startActivity(launchIntent);
                        // Returning on success skips the fallback. Either catch falls through to
                        // the cast settings attempt below.
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.e("Error", "==>>" + e.getMessage());
                    } catch (Exception error) {
                        Log.e("Error", "" + error.getMessage());
                    }

                    // Fall back to the cast settings screen
                    try {
                        Intent launchIntent = new Intent("android.settings.CAST_SETTINGS");
                        context.startActivity(launchIntent);
                    } catch (Exception error) {
                        // Reached only when both settings screens fail to open.
                        Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
                    }
                }
            });

            interstitialAd.show();
        }else{
            // Same two-step settings attempt as above, without showing an ad.
            try {
                Intent launchIntent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
                context.startActivity(launchIntent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.e("Error", "==>>" + e.getMessage());
            } catch (Exception error) {
                Log.e("Error", "" + error.getMessage());
            }

            // Fall back to the cast settings screen
            try {
                Intent launchIntent = new Intent("android.settings.CAST_SETTINGS");
                context.startActivity(launchIntent);
            } catch (Exception error) {
                Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Takes a View so it fits the click-handler signature. It uses this activity as the context
     * for starting settings.
     */
    public void start(View view)
    {
        enablingWiFiDisplay(MELLAVAN_MainActivity.this);
    }

    /**
     * Logs when both storage permissions are held. Otherwise it asks for them with request code 1,
     * which onRequestPermissionsResult matches.
     */
    void checkpermision() {

        if (checkPermissions()) {
            Log.e("permission", "All Permissions Granted Successfully");
        } else {
            requestPermission();

        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(MELLAVAN_MainActivity.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
    }

    public boolean checkPermissions() {
        int readPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int writePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        Log.e("CAMARA", "" + readPermissionResult);

        // True only when both read and write are granted. A single denial gives false.
        return readPermissionResult == PackageManager.PERMISSION_GRANTED &&
                writePermissionResult == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {

            case 1:

                // An empty result array arrives when the request is cancelled, and nothing is then
                // done. A denial is not asked again until the next launch.
                if (grantResults.length > 0) {
                    // Indexes follow the order of the array in requestPermission: read first,
                    // write second.
                    boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    Log.e("READ",""+writeGranted);
                    Log.e("WRITE",""+readGranted);
                    if (writeGranted&&readGranted) {
                        Log.e("Permission", "Permission Granted");
                    } else {
                        Log.e("Permission", "Permission Denied");
                    }
                }
                break;

        }
    }
    private void loadInterstitial(){

        // Every call builds a new InterstitialAd and drops the old one. When isfromplay is false
        // the new one is never loaded, so isLoaded stays false and start opens settings directly.
        interstitialAd=new InterstitialAd(MELLAVAN_MainActivity.this);

        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));

        if (isfromplay){

            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
    private void initConsentSDK(Context context) {
        // The log tag, privacy policy link and publisher id come from string resources. The
        // callback in onCreate depends on this builder having run first.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) // Add your admob publisher id
                .build();
    }

    /**
     * Runs either right away or after the consent callback, so ads are requested only once the
     * consent step has finished.
     */
    private void goToMain() {
        checkpermision();
        loadInterstitial();
        loadBanner();
        loadBanner1();

    }
    /**
     * Writes the flag that isConsentDone reads from the same file and key. apply saves it in the
     * background.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);

        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences preff = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a first launch counts as not consented.
        return preff.getBoolean("isDone", false);
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. That case counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private void loadBanner(){
        // The view is looked up here rather than in init, so it is found only once goToMain runs.
        adView=findViewById(R.id.adView);

        if (isfromplay){

            adView.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
    private void loadBanner1(){
        adView1=findViewById(R.id.adView1);

        if (isfromplay){

            adView1.loadAd(ConsentSDK.getAdRequest(this));
        }
    }

    public static boolean isStoreVersion(Context context) {
        boolean result = false;
        List<String> validInstallers = new ArrayList<String>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null or empty installer name gives false, as does any name not in the list. Any
            // exception from the package manager also leaves the result false.
            if (!TextUtils.isEmpty(installer) && validInstallers.contains(installer)) {
                result = true;
            }
        } catch (Exception ignore) {
        }

        return result;
    }
}
