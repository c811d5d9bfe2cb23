/*
 * Resolves the string id through the given context's resources, so the text follows that context's
 * locale and configuration.
 */
package ui;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a string resource in a status text view.
 */
public final class StatusTextUpdater {

    private StatusTextUpdater() {
    }

    public static void setText(Context context, int textId, TextView view) {
        view.setText(context.getResources().getString(textId));
    }
}
