/*
 * A list adapter that shows one row per attachment string. The date and title are cut out of each
 * string between the "AttachmentDate:" and "AttachmentTitle:" markers. For the same position, it
 * checks the static ViewDataDiagnosticTests.Path, Filename and SizeFile values. The size and
 * download section is shown when the local file is missing or its length differs from the expected
 * size.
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

public class ListAdapterDiagnosticTestsAttachments extends BaseAdapter {
    Context ctx; 
    LayoutInflater lInflater; 
    List<String> data; 

    ListAdapterDiagnosticTestsAttachments(Context context,  List<String> _data) { 
      ctx = context;
      data = _data;
      lInflater = (LayoutInflater) ctx
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    } 

    // кол-во элементов
    @Override
    public int getCount() {
      // The row count comes from data, so Filename and SizeFile must have at least as many
      // entries.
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
    public View getView(int position, View convertView, ViewGroup parent) {
      // используем созданные, но не используемые view
      View view = convertView; 
      // Reuses a recycled row when given one; otherwise inflates a new one.
      if (view == null) { 
        view = lInflater.inflate(R.layout.simplerow_patient_attachments, parent, false); 
      }
      
      //Background color for row's list
  	  if (position%2==0) 
  		   view.setBackgroundResource(R.drawable.list_selector_1);
  	  else
  		   view.setBackgroundResource(R.drawable.list_selector_2);

      
      // For "AttachmentDate:XAttachmentTitle:Y", the offset 15 skips the date marker to give "X",
      // and 16 skips the title marker to give "Y".
      String Data = data.get(position); 

      //Set AttachmentDate
      ((TextView)view.findViewById(R.id.rowTextAttachmentDate))
      	.setText(Data.substring(Data.indexOf("AttachmentDate:")+15,Data.indexOf("AttachmentTitle:")));
      
      //Set AttachmentTitle
      ((TextView)view.findViewById(R.id.rowTextAttachmentTitle))
      	.setText(Data.substring(Data.indexOf("AttachmentTitle:")+16));
      
      long Size = 0;
      File file = new File(ViewDataDiagnosticTests.Path + "/" + ViewDataDiagnosticTests.Filename[position]);
      
      //Check on file
      if (file.exists() == false || file.length() != ViewDataDiagnosticTests.SizeFile[position]){
    	  ((LinearLayout)view.findViewById(R.id.LinearLayoutSizeAndDownloadAttachment)).setVisibility(LinearLayout.VISIBLE);
    	  
      	//Size in MB, KB when under 1 MB
    	Size = ViewDataDiagnosticTests.SizeFile[position] / 1000000;
      	// Sizes use decimal units with truncating division. For example, 2,500,000 bytes shows "2
      	// MB", 800,000 shows "800 KB", and under 1000 bytes shows "0 KB".
      	if (Size <= 0){
        	Size = ViewDataDiagnosticTests.SizeFile[position] / 1000;
        	((TextView)view.findViewById(R.id.rowTextAttachmentSize)).setText(String.valueOf(Size) + " " + "KB");
      	}
      	else {//MB
      		((TextView)view.findViewById(R.id.rowTextAttachmentSize)).setText(String.valueOf(Size) + " " + "MB");	
      	}   
      }
      else
    	  ((LinearLayout)view.findViewById(R.id.LinearLayoutSizeAndDownloadAttachment)).setVisibility(LinearLayout.GONE);
      
      return view;
    } 
  }
