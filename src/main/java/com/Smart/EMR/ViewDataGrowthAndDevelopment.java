/*
 * Hosts three tabs for growth and development data inside a fragment, each running its own
 * activity through a LocalActivityManager. The fragment forwards its create, resume, pause and
 * destroy steps to the manager so the embedded activities follow the fragment's lifecycle.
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
import android.widget.TabHost;
import android.widget.TextView;

public class ViewDataGrowthAndDevelopment extends Fragment{
    final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
    View view;

	private TabHost tabHost;
	private LocalActivityManager mLocalActivityManager;
	
	@Override
	public View onCreateView(LayoutInflater Inflater,ViewGroup Container,Bundle savedInstanceState) {
		view=Inflater.inflate(R.layout.activity_view_data_growth_and_development,Container, false);
		
		tabHost = (TabHost) view.findViewById(R.id.tabhost_data_growth_and_developement);
		mLocalActivityManager = new LocalActivityManager(Activity, false);

		// setup must receive the manager before any tab with Intent content is added.
		// dispatchCreate then hands the manager the saved bundle.
		tabHost.setup(mLocalActivityManager);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		
		View tabview1 = createTabView(tabHost.getContext(),"Growth and Developement");
		TabHost.TabSpec spec = tabHost.newTabSpec("1");
	    spec.setIndicator(tabview1);
		Intent Data1=new Intent(Ctx, DataGrowthAndDevelopment.class);
		Data1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec.setContent(Data1);
	    tabHost.addTab(spec);

		View tabview2 = createTabView(tabHost.getContext(),"Primary Dental Eruptions");
		spec = tabHost.newTabSpec("2");
		spec.setIndicator(tabview2);
		Intent Data2=new Intent(Ctx, DataGADPrimaryDentalEruptions.class);
		Data2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec.setContent(Data2);
		tabHost.addTab(spec);

		View tabview3 = createTabView(tabHost.getContext(),"Permanent Dental Eruptions");
		spec = tabHost.newTabSpec("3");
		spec.setIndicator(tabview3);
		Intent Data3=new Intent(Ctx, DataGADPermanentDentalEruptions.class);
		Data3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec.setContent(Data3);
		tabHost.addTab(spec);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		// Passing isFinishing tells the manager whether the parent activity is finishing while the
		// embedded activities pause.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroys the embedded activities, marked as finishing, when the fragment's view goes
		// away.
		mLocalActivityManager.dispatchDestroy(true);
		super.onDestroyView();
	}

	/**
	 * Builds a tab indicator from the tabs_bg layout with the given label, inflated with no
	 * parent.
	 */
	private static View createTabView(final Context context, final String text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}
}
