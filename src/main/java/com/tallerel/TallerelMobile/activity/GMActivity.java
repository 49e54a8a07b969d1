/*
 * Shows either the badges screen or the challenges screen, chosen by the category extra. onCreate
 * parses that extra into a GmTab, titles the toolbar from it and places the matching fragment in
 * gm_container. A missing or unknown category leaves an empty title and an empty container.
 * setLoading and showError are public helpers: the first switches between the progress bar and the
 * container, and the second raises an error alert.
 */
package com.tallerel.TallerelMobile.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.tracking.session.SessionTracker;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.fragment.BadgesFragment;
import com.tallerel.TallerelMobile.fragment.ChallengesFragment;
import com.tallerel.TallerelMobile.types.GmTab;

public class GMActivity extends AppCompatActivity {

  private static final String TAG = "GMActivity";

  private GMActivity activity;
  private Resources resources;
  ProgressBar loadingView;
  View containerView;

  /**
   * Returns an empty title for a null category, for a call made before resources is set, or for
   * any tab without a case, so the toolbar never receives null.
   */
  private String getCategoryTitle(GmTab category) {
    if (resources == null || category == null) {
      return "";
    }
    switch (category) {
      case BADGES:
        return resources.getString(R.string.prof_item_badges_title);
      case CHALLENGES:
        return resources.getString(R.string.prof_item_challenges_title);
      default:
        return "";
    }
  }

  /**
   * Adds the localized error title and passes both the message and action through to the alert
   * helper.
   */
  public void showError(String msg, DialogInterface.OnClickListener action) {
    AppUtils.showAlertWithAction(activity, resources.getString(R.string.error), msg, action);
  }

  /**
   * Shows either the progress bar or the container, never both. Calls made before onCreate has
   * looked up the views are ignored.
   */
  public void setLoading(boolean loadingMode) {
    if (loadingView == null || containerView == null) {
      return;
    }
    loadingView.setVisibility(loadingMode ? View.VISIBLE : View.GONE);
    containerView.setVisibility(loadingMode ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.gm_frame);
    activity = this;

    resources = activity.getResources();

    Bundle bundle = getIntent().getExtras();
    GmTab category = null;
    if (bundle != null) {
      // valueOf throws for a name that matches no constant, which includes the empty default. A
      // bad extra is therefore logged, and category stays null.
      try {
        String name = bundle.getString("category", "");
        category = GmTab.valueOf(name);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    try {
      setSupportActionBar(toolbar);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle(getCategoryTitle(category));
    }

    loadingView = (ProgressBar) findViewById(R.id.gm_loading);
    containerView = findViewById(R.id.gm_container);

    // Only BADGES and CHALLENGES produce a fragment; for any other value nothing is added.
    Fragment frag = null;

    if (category != null) {
      switch (category) {
        case BADGES:
          frag = new BadgesFragment();
          break;
        case CHALLENGES:
          frag = new ChallengesFragment();
          break;
        default:
      }
    }

    if (frag != null) {
      // Using replace instead of add keeps at most one fragment in the container.
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.gm_container, frag);
      transaction.commit();
    }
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

  /**
   * Session tracking is paused and resumed in step with the activity.
   */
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
}
