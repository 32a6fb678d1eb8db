/*
 * Hosts the teeth screens as activity tabs inside a Fragment, which only works because a
 * LocalActivityManager created in onCreateView runs the embedded activities. Each fragment
 * lifecycle callback forwards to that manager, and the tab strip is hidden. The static tabHost
 * lets CreateTabActivity add and show further screens from other classes once onCreateView has
 * run; DataTeethList is the first of them.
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

@SuppressLint("InflateParams")
public class ViewDataTeeth extends Fragment {

View view;
public static TabHost tabHost;
final Activity Activity = TabProfile.activity;
/**
 * Being static final, this is read once, when the class initialises; a later change to
 * TabProfile.ctx never reaches it.
 */
final static Context Ctx = TabProfile.ctx;
private LocalActivityManager mLocalActivityManager;

@SuppressWarnings("deprecation")
@Override
public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState){

	view = Inflater.inflate(R.layout.activity_view_data_teeth, Container, false);

	tabHost = (TabHost) view.findViewById(R.id.tabhost_data_teeth);

	// singleMode false keeps every started tab activity alive rather than only the current one.
	mLocalActivityManager = new LocalActivityManager(Activity, false);
	tabHost.setup(mLocalActivityManager);
	// Restores the embedded activities' saved state; this comes after setup and before the first
	// tab is added.
	mLocalActivityManager.dispatchCreate(savedInstanceState);
	// The strip is hidden, so tabs change only through code, not through taps.
	tabHost.getTabWidget().setVisibility(View.GONE);
	CreateTabActivity(DataTeethList.class);

	return view;
}

@SuppressWarnings("deprecation")
@Override
public void onResume() {
	super.onResume();
	mLocalActivityManager.dispatchResume();
}

@SuppressWarnings("deprecation")
@Override
public void onPause() {
	// Forwarded before super, telling the manager whether the host activity is finishing.
	mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	super.onPause();
}

@SuppressWarnings("deprecation")
@Override
public void onDestroyView() {
	// Destroys every embedded activity with the view; a recreated view gets a new manager in
	// onCreateView.
	mLocalActivityManager.dispatchDestroy(true);
	super.onDestroyView();
}

//the tabs are switched by the teeth list, their tag is the class name
public static void CreateTabActivity(Class<?> NameClass) {
	// Class.toString gives a tag such as "class com.Smart.EMR.DataTeethList".
	TabHost.TabSpec spec = tabHost.newTabSpec(NameClass.toString());
	spec.setIndicator(NameClass.getSimpleName());
	Intent Data = new Intent(Ctx, NameClass);
	Data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	spec.setContent(Data);
	tabHost.addTab(spec);
}

}
