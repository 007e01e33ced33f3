/*
 * Shows short messages as a Snackbar on a view supplied by a MessageViewHolder. The Snackbar sits
 * at the top centre, wraps its content width and has a transparent background. Show does nothing
 * for a null holder or a holder returning a null view, which is how EMPTY suppresses messages.
 * Only the latest Snackbar is remembered, and gone dismisses it if it is still on screen.
 */
package com.brinotec.novocam.Util;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brinotec.novocam.App;

public class InfoMessage {
    public static final String TAG = InfoMessage.class.getSimpleName();
    public static final boolean DEBUG = App.DEBUG;
    private Snackbar lastSnackBar;

    public static MessageViewHolder EMPTY = new MessageViewHolder() {
        @Override
        public View getViewForMessage() {
            return null;
        }
    };


    /**
     * Supplies the view a message is shown on, so messages can be shown for different activities or dialogs
     * without using global context
     */
    public interface MessageViewHolder {
        View getViewForMessage();
    }

    public void Show(MessageViewHolder holder, int duration, String msg) {
        if (holder == null) {
            return;
        }
        if (DEBUG) Log.v(TAG, msg);

        View view = holder.getViewForMessage();
        if (view == null) {
            return;
        }
        // The duration argument is in seconds and Snackbar expects milliseconds: 3 becomes 3000.
        lastSnackBar = Snackbar.make(view, msg, duration * 1000);
        customizationView(lastSnackBar.getView());
        lastSnackBar.show();
    }

    private void customizationView(View view) {
        // Assumes the Snackbar view's layout params are FrameLayout.LayoutParams; any other type
        // makes this cast throw.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER;
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Only the most recent Snackbar can be dismissed; earlier ones are no longer referenced.
     */
    public void gone() {
       if (lastSnackBar != null && lastSnackBar.isShown()) {
           lastSnackBar.dismiss();
       }

    }
}
