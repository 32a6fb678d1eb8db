/*
 * A fragment that only inflates the no-data layout and returns it, with no data or behavior of its
 * own.
 */
package com.Smart.EMR;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NoData extends Fragment {
	
	
	
    @Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
    	
    	View view = Inflater.inflate(R.layout.activity_no_data, Container,false);

    	
    	return view;
    }
}
