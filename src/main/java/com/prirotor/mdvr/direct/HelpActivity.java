/*
 * Shows the help layout under the connect_help title and closes itself from the action bar's up
 * button, so up and Back leave the same way.
 */
package com.prirotor.mdvr.direct;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.ralvebex.mdvr.direct.R;

/**
 * Help page opened from the main screen's popup menu. The up button and Back both return to the
 * main screen.
 */
public class HelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        setTitle(R.string.connect_help);
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only turned on when there is one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
