/*
 * Turns each attachment string in data into a list row showing its date and title. While the file
 * is not yet fully on disk, the row also shows the file's size. The row position is also the index
 * into the static ViewDataAttachments.Filename and SizeFile arrays, so those arrays need one entry
 * per data string, in the same order. Each bind checks the local copy under
 * ViewDataAttachments.Path against the expected byte count.
 */
package com.Smart.EMR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ListAdapterPatientAttachments extends BaseAdapter {
  Context ctx;
  LayoutInflater lInflater;
  
  List<String> data;

  ListAdapterPatientAttachments(Context context, List<String> data) {
    this.ctx = context;
    this.data = data;
    lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  // кол-во элементов
  @Override
  public int getCount() {
    return data.size();
  }

  // элемент по позиции
  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  // id по позиции
  @Override
  public long getItemId(int position) {
    return position;
  }

  // пункт списка
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = convertView;

    // Only a missing convertView is inflated. A recycled row keeps its old text, background and
    // panel visibility, so each of them is set again below.
    if (view == null) {
      view = lInflater.inflate(R.layout.simplerow_patient_attachments, parent, false);
    }
    
    if (position % 2 == 0) { 
      view.setBackgroundResource(R.drawable.list_selector_1);
    } else {
      view.setBackgroundResource(R.drawable.list_selector_2);
    }
    
    // The date marker must come before the title marker, or substring throws. For example,
    // "AttachmentDate:D1AttachmentTitle:Scan" gives the date "D1", after skipping 15 chars, and
    // the title "Scan", after skipping 16.
    String Data = data.get(position);
    
	((TextView)view.findViewById(R.id.rowTextAttachmentDate)).setText(Data.substring(Data.indexOf("AttachmentDate:")+15, Data.indexOf("AttachmentTitle:")));

    ((TextView)view.findViewById(R.id.rowTextAttachmentTitle)).setText(Data.substring(Data.indexOf("AttachmentTitle:")+16));
    
    // the download panel is hidden once the complete file is stored locally
    File file = new File(ViewDataAttachments.Path + "/" + ViewDataAttachments.Filename[position]);
    // A file counts as complete only when it exists and its length equals SizeFile[position]
    // exactly. A shorter or longer copy leaves the panel visible.
    if (file.exists() == true   &&   file.length() == ViewDataAttachments.SizeFile[position]) {
    	((LinearLayout)view.findViewById(R.id.LinearLayoutSizeAndDownloadAttachment)).setVisibility(View.GONE);
    } else {
    	((LinearLayout)view.findViewById(R.id.LinearLayoutSizeAndDownloadAttachment)).setVisibility(View.VISIBLE);
    	
        // Units are decimal and the division truncates. 2,500,000 bytes shows as 2 MB, while
        // 750,000 gives 0 MB and falls through to the KB branch as 750 KB. Anything under 1000
        // bytes shows "0 KB".
        long Size = ViewDataAttachments.SizeFile[position] / 1000000;
    
    	if (Size <= 0) {
    		Size = ViewDataAttachments.SizeFile[position] / 1000; 
    		((TextView)view.findViewById(R.id.rowTextAttachmentSize)).setText(String.valueOf(Size) + " KB");
    	} else {
    		((TextView)view.findViewById(R.id.rowTextAttachmentSize)).setText(String.valueOf(Size) + " MB");
    	}
    }
    
    return view;
  }
}
