// Stand-in for the premium/ads SDK's helper (ads, billing and analytics services, not rebuilt):
// it keeps what the app tells it, so that a run can read it back.
package com.zipoapps.premiumhelper;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PremiumHelper {

    public static final class Analytics {
        public final List<String> screens = new ArrayList<>();
        public final List<String> events = new ArrayList<>();

        /** A screen was shown. */
        public void q(String screen, Bundle... params) {
            screens.add(screen);
        }

        public void logEvent(String name) {
            events.add(name);
        }
    }

    public static final class RateHelper {
        public String rateResult;

        public void setRateResult(String result) {
            rateResult = result;
        }
    }

    public final Analytics analytics = new Analytics();
    public final RateHelper rateHelper = new RateHelper();
    /** Sources of the premium prompts shown. */
    public final List<String> premiumPrompts = new ArrayList<>();
    /** Addresses of the support e-mails sent. */
    public final List<String> supportEmails = new ArrayList<>();
    /** The rate flows run, each by whether the rate dialog started it. */
    public final List<Boolean> rateFlows = new ArrayList<>();

    public static PremiumHelper getInstance() {
        return e_2.a_2.a();
    }
}
