/*
 * Builds a five-tab screen of development screening test results. Each tab hosts its own activity
 * (behavior, gross motor, language, fine motor and personal-social) through a
 * LocalActivityManager. Tabs are added in order with tags "1" to "5", and each tab's label view
 * comes from createTabView.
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

public class ViewDataDevelopmentScreeningTest extends Fragment  {
	
	View view; 
	private TabHost tabHost;
	/**
	 * Must be passed to setup and receive dispatchCreate before any tab with Intent content is
	 * added.
	 */
	private LocalActivityManager mLocalActivityManager;
	final Activity  Activity = TabProfile.activity;
    final Context Ctx = TabProfile.ctx;
    @Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,final Bundle savedInstanceState) {
			view  = Inflater.inflate(R.layout.activity_view_data_development_screening_test, Container, false);
			tabHost = (TabHost)view.findViewById(R.id.tabhost_data_development_screening_test);
			mLocalActivityManager = new LocalActivityManager(Activity, false);
		    tabHost.setup(mLocalActivityManager);
		    // Passes the fragment's saved state to the manager so the embedded tab activities can
		    // restore from it.
		    mLocalActivityManager.dispatchCreate(savedInstanceState);
		    View tabview1 = createTabView(tabHost.getContext(), "Behavior Tests");
    		TabHost.TabSpec spec = tabHost.newTabSpec("1");  
    		spec.setIndicator(tabview1);
    		final Intent Data1 = new Intent(Ctx, DataDSTBehaviorTests.class);
    		Data1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data1);
    		tabHost.addTab(spec);
    		View tabview2 = createTabView(tabHost.getContext(), "Gross Motor");
    		spec = tabHost.newTabSpec("2");  
    		spec.setIndicator(tabview2);
    		final Intent Data2 = new Intent(Ctx, DataDSTGrossMotor.class);
    		Data2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data2);
    		tabHost.addTab(spec);
    		View tabview3 = createTabView(tabHost.getContext(), "Language");
    		spec = tabHost.newTabSpec("3");  
    		spec.setIndicator(tabview3);
    		final Intent Data3 = new Intent(Ctx, DataDSTLanguage.class);
    		Data3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data3);
    		tabHost.addTab(spec);
    		View tabview4 = createTabView(tabHost.getContext(), "Fine Motor - Adaptive");
    		spec = tabHost.newTabSpec("4");  
    		spec.setIndicator(tabview4);
    		final Intent Data4 = new Intent(Ctx, DataDSTFineMotor.class);
    		Data4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data4);
    		tabHost.addTab(spec);
    		View tabview5 = createTabView(tabHost.getContext(), "Personal - Social");
    		spec = tabHost.newTabSpec("5");  
    		spec.setIndicator(tabview5);
    		final Intent Data5 = new Intent(Ctx, DataDSTPersonal.class);
    		Data5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		spec.setContent(Data5);
    		tabHost.addTab(spec);
			return view;	
    }
    /**
     * Inflates tabs_bg with no parent and sets its tabsText label, so each tab indicator shows the
     * given text.
     */
    private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
    }
}
