/*
 * A list adapter for health insurance rows. Each string has the form
 * "<bool>ParticipantName:<name>InsuranceCompany:<company>" and is split by substring at those
 * markers. A UserHolder stored in the row tag caches the views so recycled rows skip findViewById.
 * Checkbox, delete and edit events pass the row position to the static ViewDataHealthInsurance
 * methods IsActive, Delete and Edit. Admin status or profile permissions 0, 3 or 4 decide whether
 * delete and the checkbox are usable.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListAdapterHealthInsurance extends BaseAdapter {
    Context ctx; 
    LayoutInflater lInflater; 
    List<String> data; 
    
    /**
     * The context must be an Activity, because getView casts ctx for the Teriac permission checks.
     */
    ListAdapterHealthInsurance(Context context, List<String> _data) { 
      ctx = context;
      data = _data;
      lInflater = (LayoutInflater) ctx
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
      // используем созданные, но не используемые view
      View view = convertView;
      CheckBox checkBox_Active;
	  LinearLayout linearLayout_Edit;
	  TextView textView_ParticipantName;
	  TextView textView_InsuranceCompany;   
	  ImageButton imageButton_Delete;
      
      // A new row gets its views looked up once and cached in a UserHolder tag; recycled rows read
      // them back from the tag.
      if (view == null) { 
        view = lInflater.inflate(R.layout.simplerow_health_insurance, parent, false); 
        
        //Init
        checkBox_Active = (CheckBox)view.findViewById(R.id.checkBox_Active);
		linearLayout_Edit = (LinearLayout)view.findViewById(R.id.linearLayout_Edit);
		textView_ParticipantName = (TextView)view.findViewById(R.id.textView_ParticipantName);
		textView_InsuranceCompany = (TextView)view.findViewById(R.id.textView_InsuranceCompany);
		imageButton_Delete =(ImageButton)view.findViewById(R.id.imageButton_Delete);
		
		view.setTag(new UserHolder(checkBox_Active,linearLayout_Edit, textView_ParticipantName, textView_InsuranceCompany, imageButton_Delete));
      } else {
    	  // Get the ViewHolder back to get fast access to the TextViews.
    	  UserHolder vh = (UserHolder) convertView.getTag();
          
    	  //Get Views
    	  checkBox_Active = vh.get_checkBox_Active();
    	  linearLayout_Edit = vh.get_linearLayout_Edit();
    	  textView_ParticipantName = vh.get_textView_ParticipantName();
    	  textView_InsuranceCompany = vh.get_textView_InsuranceCompany();
    	  imageButton_Delete = vh.get_imageButton_Delete();
      }
	     	  
	  //Background color for row's list
	  if (position%2==0){
		   // Rows alternate between two drawables by even or odd position, and the edit area
		   // matches its row.
		   view.setBackgroundResource(R.drawable.list_selector_1);
		   linearLayout_Edit.setBackgroundResource(R.drawable.list_selector_1);
		  }
	  else {
		   view.setBackgroundResource(R.drawable.list_selector_2);
		   linearLayout_Edit.setBackgroundResource(R.drawable.list_selector_2);
		  }

      //Set IsActive
      checkBox_Active.setOnCheckedChangeListener(null);
      // The old listener is removed first because a recycled row still carries one bound to its
      // previous position, and setChecked would fire it for the wrong row. Boolean.parseBoolean
      // yields true only for "true", ignoring case. For example,
      // "trueParticipantName:AInsuranceCompany:B" shows as checked, with name "A" and company "B".
      checkBox_Active.setChecked(Boolean.parseBoolean(data.get(position).substring(0, data.get(position).indexOf("ParticipantName:"))));
      
      //Set ParticipantName
      textView_ParticipantName.setText(data.get(position).substring(data.get(position).indexOf("ParticipantName:")+16,data.get(position).indexOf("InsuranceCompany:")));
      
      //Set InsuranceCompany
      textView_InsuranceCompany.setText(data.get(position).substring(data.get(position).indexOf("InsuranceCompany:")+17));

      //Set Listener for CheckBox "IsActive"  
  	  checkBox_Active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
  	    // The listener is recreated on each bind, so it captures the current final position.
  	    @Override
  	    public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) 
  	    {
  	    	//View data active by status
  	    	ViewDataHealthInsurance.IsActive(isChecked,position);
  	    }
  	  });
  	  
  	//Set Listener for Button "Delete"  
  	imageButton_Delete.setOnClickListener(new View.OnClickListener() {	   
  		// Deletion is delegated by position to ViewDataHealthInsurance.Delete.
  		@Override
  		public void onClick(View v) {	   
  			//Delete
  			ViewDataHealthInsurance.Delete(position);	   
  		}
  	}); 
  	
  	//Set Listener for Button "Edit"  
  	linearLayout_Edit.setOnClickListener(new View.OnClickListener() {	   
  		// Tapping the edit area passes the position to ViewDataHealthInsurance.Edit.
  		@Override
  		public void onClick(View v) {	   
  			//Edit
  			ViewDataHealthInsurance.Edit(position);	   
  		}
  	});    
		
  	view.setFocusable(false);

  	// Checked again on every bind. Admins and permission values 0, 3 or 4 get a visible delete
  	// button and a clickable checkbox. Otherwise delete is INVISIBLE, which keeps its layout
  	// space, and the checkbox ignores taps.
  	if (Teriac.Get_IsAdmin((Activity) ctx) ||
			Teriac.Get_PermissionsPatientsProfile((Activity) ctx) == 0 ||
			Teriac.Get_PermissionsPatientsProfile((Activity) ctx) == 3 ||
			Teriac.Get_PermissionsPatientsProfile((Activity) ctx) == 4 )
  	{
  		imageButton_Delete.setVisibility(ImageButton.VISIBLE);
  		checkBox_Active.setClickable(true);
  	}
  	else {
  		imageButton_Delete.setVisibility(ImageButton.INVISIBLE);
  		checkBox_Active.setClickable(false);
  	}

      return view;
    } 

    //ViewHolder class
    static class UserHolder {
    	/**
    	 * The cached views of one row, filled once at inflation and read through the getters when
    	 * the row is recycled.
    	 */
    	CheckBox checkBox_Active;
  	  	LinearLayout linearLayout_Edit;
  	  	TextView textView_ParticipantName;
  	  	TextView textView_InsuranceCompany;   
  	  	ImageButton imageButton_Delete;
  	  
    	public UserHolder(CheckBox _checkBox_Active, LinearLayout _linearLayout_Edit, TextView _textView_ParticipantName,
    					TextView _textView_InsuranceCompany, ImageButton _imageButton_Delete) {
    		checkBox_Active = _checkBox_Active;
    		linearLayout_Edit = _linearLayout_Edit;
      	  	textView_ParticipantName = _textView_ParticipantName;
      	  	textView_InsuranceCompany = _textView_InsuranceCompany;
      	  	imageButton_Delete = _imageButton_Delete;
    	}
    	    
    	public CheckBox get_checkBox_Active() {
    		return checkBox_Active;
    	}
    	public LinearLayout get_linearLayout_Edit() {
    		return linearLayout_Edit;
    	}
    	public TextView get_textView_ParticipantName() {
    		return textView_ParticipantName;
    	}
    	public TextView get_textView_InsuranceCompany() {
    		return textView_InsuranceCompany;
    	} 
    	public ImageButton get_imageButton_Delete() {
    		return imageButton_Delete;
    	}
	}
  }
