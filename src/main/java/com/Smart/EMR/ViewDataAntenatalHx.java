/*
 * Builds a two-tab antenatal history screen, with each tab hosting its own activity
 * (DataAntenatalHx and DataAntenatalHxMedications) through a LocalActivityManager and labelled by
 * a view from createTabView. The TabHost and scroll view go into public static fields, so each new
 * view of this fragment replaces them.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

public class ViewDataAntenatalHx extends Fragment  {
	
	View view; 
	public static TabHost tabHost;
	public static HorizontalScrollView scoll ;
	final Activity  Activity = TabProfile.activity;
    final Context Ctx = TabProfile.ctx;
    @Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,final Bundle savedInstanceState) {
			view  = Inflater.inflate(R.layout.activity_view_data_antenatal_hx, Container, false);
			scoll = (HorizontalScrollView)view.findViewById(R.id.scorll_data_antenatal_hx);
			tabHost = (TabHost)view.findViewById(R.id.tabhost_data_antenatal_hx);
			// Tab content given as an Intent needs a LocalActivityManager passed to setup and then
			// dispatchCreate before any tab is added.
			LocalActivityManager mLocalActivityManager = new LocalActivityManager(Activity, false);
		    tabHost.setup(mLocalActivityManager);
		    mLocalActivityManager.dispatchCreate(savedInstanceState);
            View tabview1 = createTabView(tabHost.getContext(), "Antenatal Hx");
    		// Tab tags are "1" and "2" in the order the tabs are added.
    		TabHost.TabSpec spec = tabHost.newTabSpec("1");  
    		spec.setIndicator(tabview1);
    		final Intent Data1 = new Intent(Ctx, DataAntenatalHx.class);
    		Data1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data1);
    		tabHost.addTab(spec);
    		View tabview2 = createTabView(tabHost.getContext(), "Medications taken during pregnancy");
    		spec = tabHost.newTabSpec("2");  
    		spec.setIndicator(tabview2);
    		final Intent Data2 = new Intent(Ctx, DataAntenatalHxMedications.class);
    		Data2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data2);
    		tabHost.addTab(spec);
			return view;	
    }
    /**
     * Inflates the tabs_bg layout with no parent and puts the label into its tabsText view; the
     * TabHost attaches it as the tab indicator.
     */
    private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
    }
}
