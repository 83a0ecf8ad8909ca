/*
 * Each listener is called after the framework's own dismissal handling, in the order the listeners
 * were added.
 */
package com.ss.union.game.sdk.common.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogFragment whose dismissal any number of listeners hear.
 */
public class BaseDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Iterates a copy, so a listener may add another during the callback without a
        // ConcurrentModificationException; one added that way is first called on the next
        // dismissal.
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(dialog);
        }
    }
}
