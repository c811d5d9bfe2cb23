/*
 * Closes the given dialog on a click. The mode 0 branch and the branch for every other mode both
 * call dismiss, so the mode does not change the result.
 */
package app.settings.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final int mode;
    public final AppCompatDialog dialog;

    public DialogDismissClickListener(AppCompatDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
