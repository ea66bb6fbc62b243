// Stand-in for the ConsentSDK library (not served here). The real one asks the ad server where the
// user is; here the country of the context's locale decides.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

public class ConsentSDK {

    // The EU members, Iceland, Liechtenstein and Norway.
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Builder builder;

    private ConsentSDK(Builder builder) {
        this.builder = builder;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        // The consent dialog on screen.
        public static AlertDialog dialog;

        private final Context context;
        private String privacyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return EEA.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    // Asks whether ads may be personalised; either answer reports a location in the EEA and leaves
    // the dialog open for the caller to close.
    public void checkConsent(final ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(builder.context)
                .setMessage("May ads be personalised for you? Privacy policy: " + builder.privacyUrl)
                .setPositiveButton("Yes", null)
                .setNegativeButton("No, show ads that are not personalised", null)
                .setCancelable(false)
                .show();
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                callback.onResult(true);
            }
        };
        Builder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(answer);
        Builder.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(answer);
    }

    /**
     * The context is ignored and the request is always empty, whereas the library's request is
     * marked non-personalised when the user declined.
     */
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
