/*
 * Builds one page of a three-page walkthrough from the id that newInstance stores in its
 * arguments. It wires the page's buttons back to the hosting activity, which must be a
 * WalkthroughActivity.
 */
package com.tallerel.TallerelMobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.WalkthroughActivity;

public class WalkthroughFragment extends Fragment {

	private WalkthroughActivity activity;
	
	public static WalkthroughFragment newInstance (int id) {
		
		WalkthroughFragment fragment = new WalkthroughFragment();
		
		Bundle arguments = new Bundle();
		// The id is kept in the arguments rather than in a field, so it can be read again when the
		// fragment is recreated.
		arguments.putInt("instanceId", id);
		
		fragment.setArguments(arguments);
		
		return fragment;
		
	}
	
	@Override
	public void onCreate (Bundle savedInstance) {
		
		super.onCreate(savedInstance);
		
		activity = (WalkthroughActivity)getActivity();
		
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		
		int id = this.getArguments().getInt("instanceId");
		View page;
		
		// Id 1 is a plain page. On id 2, both the page and its "gotit" button open login. Id 0 and
		// any other id give the first page, whose "letsgo" button moves to page 1.
		switch (id) {
		
		case 1:
			
			page = inflater.inflate(R.layout.wt_02, container, false);
			break;
			
		case 2:
			
			page = inflater.inflate(R.layout.wt_03, container, false);
			
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.openLogin();
				}
			});
			
			page.findViewById(R.id.gotit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.openLogin();
				}
			});
			
			break;
			
		case 0:
		default:
			page = inflater.inflate(R.layout.wt_01, container, false);
			page.findViewById(R.id.letsgo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.selectPage(1);
				}
			});
			break;
			
		}
		
		return page;
		
	}
	
}
