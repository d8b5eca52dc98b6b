/*
 * Callers fill the title, content and listeners through the setters and then show the dialog;
 * onCreateDialog reads those fields once, when the dialog is built. A single onClick serves both
 * buttons by view id, and onCancel handles closing without a button.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;

/**
 * Confirmation dialog with a title, a message and OK / Cancel. Title and content must be set
 * before show(). Each button calls its listener and then closes the dialog, so a listener that
 * dismisses it too does no harm; Back counts as Cancel.
 */
public class FragmentCommonDialog extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private String mContent;
    /**
     * Either listener may stay null; its button then only closes the dialog.
     */
    private onOkListener mOnOKListener;
    private onCancelListener mOnCancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View v = getActivity().getLayoutInflater().inflate(R.layout.common_dialog, null);
        // A null title or content keeps the text from the layout file.
        if (mTitle != null) {
            ((TextView) v.findViewById(R.id.common_title)).setText(mTitle);
        }
        if (mContent != null) {
            ((TextView) v.findViewById(R.id.common_content)).setText(mContent);
        }
        v.findViewById(R.id.common_ok_btn).setOnClickListener(this);
        v.findViewById(R.id.common_cancel_btn).setOnClickListener(this);
        dialog.setContentView(v);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Half the display width; the height follows the content.
        lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth() / 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_ok_btn) {
            if (mOnOKListener != null) {
                mOnOKListener.okListener();
            }
        } else if (v.getId() == R.id.common_cancel_btn) {
            if (mOnCancelListener != null) {
                mOnCancelListener.cancelListener();
            }
        }
        // isAdded skips the dismiss when a listener has already removed the fragment;
        // dismissAllowingStateLoss avoids the exception dismiss throws once the host activity has
        // saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a real cancel, such as Back, arrives here; the buttons dismiss rather than cancel,
        // so the Cancel button never triggers the cancel listener a second time.
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.cancelListener();
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setOnOKListener(onOkListener listener) {
        this.mOnOKListener = listener;
    }

    public void setOnCancelListener(onCancelListener listener) {
        this.mOnCancelListener = listener;
    }

    /**
     * These listener types are nested in this class, so they are not interchangeable with the
     * look-alike interfaces that the other dialogs declare.
     */
    public interface onOkListener {
        void okListener();
    }

    public interface onCancelListener {
        void cancelListener();
    }
}
