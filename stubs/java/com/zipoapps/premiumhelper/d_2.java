// Stand-in for the premium/ads SDK's purchase check (a billing service, not rebuilt): it answers
// unpaid. Only a test's own call to setPurchased changes that.
package com.zipoapps.premiumhelper;

public final class d_2 {

    private static boolean purchased;

    private d_2() {
    }

    /** Whether the user holds an active purchase. */
    public static boolean b() {
        return purchased;
    }

    public static void setPurchased(boolean value) {
        purchased = value;
    }
}
