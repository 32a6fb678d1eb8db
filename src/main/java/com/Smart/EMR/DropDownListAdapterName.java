/*
 * Behaves exactly like DropDownListAdapter, adding only a constructor that passes its arguments
 * through.
 */
package com.Smart.EMR;

import android.content.Context;

import java.util.List;

public class DropDownListAdapterName extends DropDownListAdapter {

	 DropDownListAdapterName(Context context, List<String> prgmNameList) {
	  super(context, prgmNameList);
	 }

}
