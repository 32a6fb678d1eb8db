/*
 * Hosts a TabHost with two tabs, "Info" and "History", each running its own activity inside the
 * fragment through a LocalActivityManager. The manager must be attached with setup() and receive
 * dispatchCreate before tabs are added. Any exception during tab setup is swallowed, and the
 * inflated view is returned with whatever tabs were added.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

@SuppressLint("InflateParams")
public class ViewDataImmunization extends Fragment {

View view;
private TabHost tabHost;
/**
 * Captured from TabProfile when the fragment is constructed, not at view creation.
 */
final Activity Activity = TabProfile.activity;
final Context Ctx = TabProfile.ctx;	
private LocalActivityManager mLocalActivityManager;
	
@SuppressWarnings("deprecation")
@Override
public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState){
	
	view = Inflater.inflate(R.layout.activity_view_data_immunization, Container, false);
	
	
	tabHost = (TabHost) view.findViewById(R.id.tabHost_data_immunization);
	
	try {
		// The false argument lets the manager keep several embedded activities alive, one per tab.
		mLocalActivityManager = new LocalActivityManager(Activity, false);
		// setup with a LocalActivityManager is required for tabs whose content is an Intent.
		tabHost.setup(mLocalActivityManager);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		// set bottom tabs
		TabHost.TabSpec spec;
		Intent Data1, Data2;
		spec = tabHost.newTabSpec("1");
		spec.setIndicator(createTabView(tabHost.getContext(), "Info" ));
		Data1 = new Intent(Ctx, DataImmunizationInfo.class);
		// CLEAR_TOP is added to each tab's intent when the tab activity starts.
		Data1.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
		spec.setContent(Data1);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("2");
		spec.setIndicator(createTabView(tabHost.getContext(), "History" ));
		Data2 = new Intent(Ctx, DataImmunizationHistory.class);
		Data2.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
		spec.setContent(Data2);
		tabHost.addTab(spec);
	} catch (Exception e) {
	}
	
	
	return view;
    
}

//***************************   Bottom Tabs  ***************************
private static View createTabView(final Context context, final String text) {
    // Inflated with no parent, so the returned view becomes the tab indicator showing the given
    // label.
    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
    TextView tv = (TextView) view.findViewById(R.id.tabsText);
    tv.setText(text);
    return view;
}
//***************************   end Bottom Tabs   ***************************

}
