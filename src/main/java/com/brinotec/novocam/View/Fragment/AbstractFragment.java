/*
 * A base fragment that requires its host to provide an InfoMessage.MessageViewHolder and passes
 * tasks to the app-wide handler.
 */
package com.brinotec.novocam.View.Fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brinotec.novocam.App;
import com.brinotec.novocam.Util.InfoMessage;

public abstract class AbstractFragment extends Fragment {

    // Debugging logs flag
    protected static final boolean DEBUG = App.DEBUG;
    protected InfoMessage.MessageViewHolder mMessageViewHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MessageViewHolder fails at attach time with
        // ClassCastException, so subclasses can use mMessageViewHolder without a null check.
        if (context instanceof InfoMessage.MessageViewHolder) {
            mMessageViewHolder = (InfoMessage.MessageViewHolder) context;
        } else {
            throw new ClassCastException("context must implement InfoMessage.MessageViewHolder");
        }
    }

    protected void runOnUI(Runnable runnable) {
        // Hands the task to the application handler's doTask with a delay of zero.
        App.getHandlerApp().doTask(runnable, 0);
    }
}
