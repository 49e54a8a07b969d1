/*
 * Shows the notification settings screen by hosting its settings fragment in a platform fragment
 * container. Leaving by Back or by the toolbar's up arrow passes through onBackPressed, which
 * hands the signed-in user to the push settings to send before the screen closes.
 */
package com.tallerel.TallerelMobile.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.fragment.NotificationSettingsFragment;

/**
 * Hosts the push-notification switches. On leaving, the switched-off sections are sent to the
 * account server for the signed-in user.
 */
public class PNSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pn_settings);
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.prof_item_notif_title);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.pn_settings_container, new NotificationSettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so the settings are sent this way as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Sent before super so it runs while the activity is still open.
        Tallerel.getPushSettings().sendPnData(Tallerel.getAuthManager().getUser(), this);
        super.onBackPressed();
    }
}
