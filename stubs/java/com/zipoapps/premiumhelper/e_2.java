// Stand-in for the premium/ads SDK's helper under the name the app's code calls it by (see
// PremiumHelper): it keeps what the app tells it.
package com.zipoapps.premiumhelper;

public final class e_2 extends PremiumHelper {

    public static final class a_2 {
        private static final e_2 INSTANCE = new e_2();

        public static e_2 a() {
            return INSTANCE;
        }
    }

    /** Builds the source of a premium prompt from its key. */
    public static final class Offers {
        public String h(String key) {
            return key;
        }
    }

    public final Analytics j = analytics;
    public final Offers i = new Offers();
    /** Calls from the floating widget row before it sends the user to the overlay permission. */
    public int widgetRowCalls;

    public void g() {
        widgetRowCalls++;
    }
}
