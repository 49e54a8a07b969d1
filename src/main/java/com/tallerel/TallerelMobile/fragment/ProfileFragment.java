/*
 * Shows the profile page as a list: a header row for the signed-in Firebase user, a settings
 * heading, and rows that open notification settings, section hiding, badges, challenges and a
 * logout prompt. The menu is built once in onCreate and drawn by MenuAdapter, which renders
 * position 0 as the user header whatever its MenuItem holds. When the page becomes visible,
 * refreshProfile redraws the list if a Firebase user exists. Otherwise it starts the Firebase
 * login for a result through the parent fragment. onActivityResult redraws the list on success and
 * returns to the previous page on cancel.
 */
package com.tallerel.TallerelMobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.HFSettingsActivity;
import com.tallerel.TallerelMobile.activity.LoginActivity;
import com.tallerel.TallerelMobile.activity.LoginFirebaseActivity;
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.GMActivity;
import com.tallerel.TallerelMobile.activity.PNSettingsActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.types.GmTab;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {
	private MainActivity activity = null;
	private ArrayList<MenuItem> menuItems = null;
	private MenuAdapter menuAdapter = null;
	private AuthManager session;
	private boolean visible = false;
	private boolean loaded = false;
	private String pendingSection = "";
	private int pendingPosition = -1;
	private Resources resources;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so every request code is handled the same way.
		switch (resultCode) {
			case Activity.RESULT_OK:
				try {
					menuAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Activity.RESULT_CANCELED:
				try {
					// A cancelled result sends the user back to the page shown before this one.
					activity.showPage(activity.getPreviousPage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
		resources = activity.getResources();
		session = Tallerel.getAuthManager();
		// buildMenu must run before the adapter is made, because the adapter reads menuItems.
		buildMenu();
		menuAdapter = new MenuAdapter(activity, menuItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile, container, false);

		try {
			ListView menuList = (ListView)v.findViewById(R.id.profilemenu_list);
			menuList.setAdapter(menuAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Covers the page turning visible before its view was built, when setUserVisibleHint could
		// not refresh.
		if (visible && !loaded) {
			refreshProfile();
		}

		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;

		if (isVisibleToUser) {
			// Before onCreateView there is no list to redraw, so loaded stays false and
			// onCreateView does the refresh.
			if (getView() != null) {
				loaded = true;
				refreshProfile();
			}
			else {
				loaded = false;
			}
		}
	}

	private void refreshProfile() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		Tallerel.getTracker().sendScreenView("Profile Page");

		if (user != null) {
			try {
				menuAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
            Intent loginIntent = new Intent(activity, LoginFirebaseActivity.class);
            loginIntent.putExtra("fromSplash", false);
            // The login is started from the parent fragment with request code 5, so
            // getParentFragment must not return null here.
            this.getParentFragment().startActivityForResult(loginIntent, 5);
		}
	}

	/**
	 * A row that opens the badges or challenges screen, which need the Gigya user; without one it
	 * opens LoginActivity.
	 */
	private MenuItem gameMechanicsItem(int titleId, final GmTab tab) {
		return new MenuItem(false, resources.getString(titleId), "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is checked when the row is tapped, not when the menu is built.
				startActivity(session.isSessionValid() ? new Intent(activity, GMActivity.class).putExtra("category", tab.name())
						: new Intent(activity, LoginActivity.class).putExtra("fromSplash", false));
			}
		});
	}

	private void buildMenu() {
		// The order is fixed. Position 0 becomes the user header in getView, position 1 is a
		// disabled section heading, and the rest are clickable rows.
		menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(false, "Account", "", null));
		menuItems.add(new MenuItem(true, resources.getString(R.string.prof_section_settings), "", null));
		menuItems.add(new MenuItem(false, resources.getString(R.string.prof_item_notif_title), resources.getString(R.string.prof_item_notif_desc), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingsIntent = new Intent(activity, PNSettingsActivity.class);
				startActivity(settingsIntent);
			}
		}));
		menuItems.add(new MenuItem(false, resources.getString(R.string.prof_item_sect_title), resources.getString(R.string.prof_item_sect_desc), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent hideSectIntent = new Intent(activity, HFSettingsActivity.class);
				startActivity(hideSectIntent);
			}
		}));
		menuItems.add(gameMechanicsItem(R.string.prof_item_badges_title, GmTab.BADGES));
		menuItems.add(gameMechanicsItem(R.string.prof_item_challenges_title, GmTab.CHALLENGES));
		menuItems.add(new MenuItem(false, resources.getString(R.string.prof_item_logout), "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These steps run only after the user confirms. The event is tracked, stored user
				// data and both sessions are cleared, the list is redrawn so the header loses the
				// user, and page 0 is shown.
				android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tallerel.getTracker().sendEvent("Engagement", "Logout", "Profile Page", 0L);
						Tallerel.getAppPrefs().clearUserData();
						session.clearSession();
						session.logoutFirebase();

						if (menuAdapter != null) {
							menuAdapter.notifyDataSetChanged();
						}

						activity.showPage(0);
					}
				};
				AppUtils.showConfirmDialog(activity, "", resources.getString(R.string.uaccmsg_logout_promptmsg), okListener, resources.getString(android.R.string.ok), resources.getString(android.R.string.cancel));
			}
		}));
	}

	private class MenuAdapter extends ArrayAdapter<MenuItem> {
		private Context context = null;
		private ArrayList<MenuItem> items = null;

		public MenuAdapter(Context context, ArrayList<MenuItem> items) {
			// No backing list is passed to ArrayAdapter. getCount and getView read the menu lists
			// instead.
			super(context, 0);
			this.context = context;

			if (items != null) {
				this.items = items;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Section headings are not clickable.
			return !menuItems.get(position).isSection();
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem item = items.get(position);
			View row;
			// The first row always uses the user header layout. With no Firebase user it is
			// returned unfilled.
			if (position == 0) {
				row = LayoutInflater.from(context).inflate(R.layout.profile_user_row, parent, false);
				FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

				if (user != null) {
					// A user without a photo gives "", which skips the image.
					String dp = user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString();
					if (dp != null && dp.length() > 0) {
						SimpleDraweeView image = (SimpleDraweeView) row.findViewById(R.id.profile_user_dp);
						image.setImageURI(Uri.parse(dp));
					}

					TextView name = (TextView)row.findViewById(R.id.profile_user_name);
					name.setText(user.getDisplayName());
                    TextView tvLevel = (TextView)row.findViewById(R.id.profile_level_title);
                    TextView tvPoints = (TextView)row.findViewById(R.id.profile_total_points);
                    // Level and points are always hidden in the header.
                    tvLevel.setVisibility(View.GONE);
                    tvPoints.setVisibility(View.GONE);
				}
			}
			else {
				if (item.isSection()) {
					row = LayoutInflater.from(context).inflate(R.layout.profile_section_row, parent, false);
					TextView section = (TextView) row.findViewById(R.id.profile_section_title);
					section.setText(item.getTitle());
				}
				else {
					row = LayoutInflater.from(context).inflate(R.layout.profilemain_item_row, parent, false);
					TextView title = (TextView) row.findViewById(R.id.profile_item_title);
					TextView description = (TextView) row.findViewById(R.id.profile_item_desc);
					title.setText(item.getTitle());

					// An empty description hides its view, so the title stands alone.
					if (item.getDescription().length() > 0) {
						description.setText(item.getDescription());
					}
					else {
						description.setVisibility(View.GONE);
					}
				}
			}

			// Sections, and rows without a listener such as the header, get no click handler.
			if (!item.isSection() && item.getClickListener() != null) {
				row.setOnClickListener(item.getClickListener());
			}

			return row;
		}
	}

	private class MenuItem {
		private boolean isSection = false;
		private String title = "";
		private String description = "";
		private View.OnClickListener clickListener = null;

		/**
		 * A null or empty title or description keeps the "" default, so callers can call length()
		 * on them.
		 */
		public MenuItem(boolean isSection, String title, String description, View.OnClickListener clickListener) {
			this.isSection = isSection;

			if (title != null && title.length() > 0) {
				this.title = title;
			}

			if (description != null && description.length() > 0) {
				this.description = description;
			}

			this.clickListener = clickListener;
		}

		public boolean isSection() {
			return isSection;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public View.OnClickListener getClickListener() {
			return clickListener;
		}
	}
}
