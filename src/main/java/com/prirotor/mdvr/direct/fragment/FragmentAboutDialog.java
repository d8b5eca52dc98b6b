/*
 * Builds a centred dialog from the about_dialog layout, writes the version text into it and closes
 * when its OK button is pressed. onCreateDialog gets the version from getVersionName, which never
 * returns null, so the text is always filled.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;

/**
 * "About" dialog from the main screen's popup menu: the app's name and installed version.
 */
public class FragmentAboutDialog extends DialogFragment {

    private static final String TAG = "FragmentAboutDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View v = getActivity().getLayoutInflater().inflate(R.layout.about_dialog, null);
        TextView versionTextView = (TextView) v.findViewById(R.id.about_version_textview);
        // connect_about_version is a format string; the version name fills its placeholder, or an
        // empty string when none could be read.
        versionTextView.setText(getString(R.string.connect_about_version, getVersionName()));
        v.findViewById(R.id.about_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialog.setContentView(v);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The width is half the display width, e.g. 540 px on a 1080 px wide display; the height
        // wraps the content.
        lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth() / 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * The versionName of the installed package, or "" when it cannot be read.
     */
    private String getVersionName() {
        try {
            String name = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // PackageInfo.versionName is null when the package declares none, so that case is
            // mapped to "" just like the not-found case.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            return "";
        }
    }
}
