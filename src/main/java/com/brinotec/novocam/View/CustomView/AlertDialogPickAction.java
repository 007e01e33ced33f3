/*
 * Shows a non-cancelable confirmation dialog with a custom OK/Cancel layout and reports the user's
 * choice to a callback. The static show method puts the title and message into the fragment
 * arguments, stores the listener in a field, and adds the fragment under its class name as tag.
 * onCreateDialog then reads those arguments and builds the dialog around the button layout. Each
 * button click calls positive or negative on the listener and then dismisses the fragment.
 */
package com.brinotec.novocam.View.CustomView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brinotec.novocam.R;

import java.io.Serializable;

public class AlertDialogPickAction extends DialogFragment implements View.OnClickListener {

    private static String TAG = AlertDialogPickAction.class.getSimpleName();
    /**
     * Used until show replaces it; it only logs each choice.
     */
    public OnPickListener mListner = new OnPickListener() {
        @Override
        public void positive() {
            Log.v(TAG, "OnPickListener empty positive");
        }

        @Override
        public void negative() {
            Log.v(TAG, "OnPickListener empty negative");
        }
    };
    private View view;

    public static void show(FragmentManager fragmentManager, String titleText,
                            String messageText, OnPickListener onPickListener) {

        AlertDialogPickAction newFragment = new AlertDialogPickAction();
        Bundle bundle = new Bundle();
        bundle.putString("title", titleText);
        bundle.putString("message", messageText);
        // The listener goes into the field, not the bundle, so only title and message travel in
        // the arguments.
        newFragment.mListner = onPickListener;
        newFragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(newFragment, AlertDialogPickAction.class.getSimpleName());
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches don't close it, so the shown code ends the dialog only
        // through one of the two buttons.
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder
                .setTitle(title)
                .setMessage(message)
                .setView(view == null ? createViewLayout() : view)
                .show();
        return dialog;
    }

    /**
     * Inflates the button layout and keeps it in view so a later onCreateDialog reuses it; both
     * buttons route to onClick.
     */
    protected View createViewLayout() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_video, null);
        Button mBtnOk = view.findViewById(R.id.btn_ok);
        Button mBtnCancel = view.findViewById(R.id.btn_cancel);

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                mListner.negative();
                dismiss();
                break;
            case R.id.btn_ok:
                mListner.positive();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the two buttons: positive for OK, negative for Cancel.
     */
    public interface OnPickListener extends Serializable {
        public void positive();

        public void negative();
    }
}
