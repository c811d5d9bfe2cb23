// Stand-in for the premium/ads SDK's support contact: opens the platform's e-mail intent and
// records the address in the helper.
package com.zipoapps.premiumhelper.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zipoapps.premiumhelper.PremiumHelper;

public final class ContactSupport {

    private ContactSupport() {
    }

    public static void sendEmail(Activity activity, String email, String subject) {
        PremiumHelper.getInstance().supportEmails.add(email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }
}
