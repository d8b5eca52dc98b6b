/*
 * Builds a spinner dialog from the exit_loading layout that the user cannot close: neither Back
 * nor a touch outside it has any effect.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ralvebex.mdvr.direct.R;

/**
 * Spinner shown while MainActivity logs out. It cannot be cancelled: it goes away with the
 * activity once the logout has finished it.
 */
public class FragmentExitLoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Making the fragment non-cancelable stops Back; the dialog's own
        // setCanceledOnTouchOutside(false) below stops outside touches.
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View v = getActivity().getLayoutInflater().inflate(R.layout.exit_loading, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
