/*
 * Edits a set of section category ids kept in a HiddenFeedStore. onCreate fills a ListView with
 * the drawer items from MenuManager, showing header items as plain titles and all other items as
 * rows with a switch. Each switch adds or removes its section's category id in the store as soon
 * as it is toggled. A row's switch starts checked when the store already holds that id. The store
 * is sent to the service for profileSettings.getUser() only when the user leaves through back or
 * the toolbar's up button.
 */
package com.tallerel.TallerelMobile.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tracking.session.SessionTracker;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.HiddenFeedStore;
import com.tallerel.TallerelMobile.database.MenuManager;
import com.tallerel.TallerelMobile.model.Bookmark;

public class HFSettingsActivity extends AppCompatActivity {

  private static final String TAG = "HFSettingsActivity";

  private HFSettingsActivity activity;
  private Resources resources;
  private ListView settingList;

  private AuthManager profileSettings;
  private HiddenFeedStore sectionPrefs;

  /**
   * Leaving the screen is when the toggled ids are pushed to the service; the up button in
   * onOptionsItemSelected routes here as well.
   */
  @Override
  public void onBackPressed() {
    sectionPrefs.syncToService(profileSettings.getUser(), activity);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hf_settings);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    try {
      setSupportActionBar(toolbar);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    activity = this;
    resources = getResources();

    profileSettings = Tallerel.getAuthManager();
    sectionPrefs = Tallerel.getMediaCache();
    MenuManager drawerMenuManager = Tallerel.getMenuManager();

    ProfileSectionAdapter adapter = new ProfileSectionAdapter(activity);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle(resources.getString(R.string.settings_hf_title) + " " + resources.getString(R.string.settings));
    }

    Tallerel.getTracker().sendScreenView("Profile Page Sections");

    settingList = (ListView) findViewById(R.id.settinglist);
    settingList.setAdapter(adapter);

    // getItems(false) supplies the rows. The adapter was built with no layout of its own, so every
    // row comes from getView.
    adapter.addAll(drawerMenuManager.getItems(false));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    SessionTracker.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    SessionTracker.onResume();
  }

  /**
   * Each item is rendered as one of two row kinds, decided by MenuManager.isSectionHeader, and
   * header rows are disabled so that only section rows respond to touches.
   */
  private class ProfileSectionAdapter extends ArrayAdapter<Bookmark> {
    private Context context;

    public ProfileSectionAdapter(Context context) {
      super(context, 0);
      this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      Bookmark bookmark = getItem(position);

      if (MenuManager.isSectionHeader(bookmark)) {
        convertView = LayoutInflater.from(context).inflate(R.layout.profile_section_row, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.profile_section_title);
        textView.setText(bookmark.getTitle());
      } else {
        convertView = LayoutInflater.from(context).inflate(R.layout.settings_item_row, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.setting_title);
        textView.setText(bookmark.getTitle());
        SwitchCompat enable = (SwitchCompat) convertView.findViewById(R.id.setting_switch);
        // The listener is attached before the initial setChecked, so setting the starting state
        // also calls addId for an id the store already holds.
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The item is fetched again using the position captured when the row was built.
            Bookmark section = getItem(position);
            long sectionId = section.getCategoryId();
            if (isChecked) {
              sectionPrefs.addId(sectionId);
            } else {
              sectionPrefs.removeId(sectionId);
            }
          }
        });
        if (sectionPrefs.containsId(bookmark.getCategoryId())) {
         enable.setChecked(true);
        }
      }
      return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
      Bookmark bookmark = getItem(position);
      return !MenuManager.isSectionHeader(bookmark);
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }
  }
}
