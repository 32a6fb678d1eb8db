/*
 * Binds assessment-condition strings to list rows. Each string holds a condition name followed by
 * a "DateDiagnosed:" marker and its value. The child views of each inflated row are cached in a
 * UserHolder stored in the row's tag. Tapping a row calls
 * DataPatientVisitsAssessmentConditions.Edit with its position, and the row's delete button calls
 * Delete with its position. The delete button's visibility is worked out from admin status, the
 * visits permission level, and the outcome and doctor of the visit picked in
 * Teriac.View_data_ListViewVisits_IdItemOnClick.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class ListAdapterPatientVisitsAssessment extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    List<String> data;

    ListAdapterPatientVisitsAssessment(Context context, List<String> data) {
        ctx = context;
        this.data = data;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the name, date and delete views of one row. It is built once per inflation and read
     * back from the tag on recycled rows.
     */
    static class UserHolder {
        TextView textView_Name;
        TextView textView_DateDiagnosed;
        ImageButton imageButton_Delete;

        public UserHolder(TextView textView_Name, TextView textView_DateDiagnosed, ImageButton imageButton_Delete) {
            this.textView_Name = textView_Name;
            this.textView_DateDiagnosed = textView_DateDiagnosed;
            this.imageButton_Delete = imageButton_Delete;
        }

        public TextView get_textView_Name() {
            return textView_Name;
        }

        public TextView get_textView_DateDiagnosed() {
            return textView_DateDiagnosed;
        }

        public ImageButton get_imageButton_Delete() {
            return imageButton_Delete;
        }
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
        UserHolder vh;

        final TextView textView_Name;
        final TextView textView_DateDiagnosed;
        final ImageButton imageButton_Delete;
        // The recycled branch depends on the tag set in the inflate branch. A convertView without
        // a UserHolder tag would fail the cast.
        if (view == null) {
            view = lInflater.inflate(R.layout.simplerow_patient_visit_assessment, parent, false);
            textView_Name = (TextView) view.findViewById(R.id.textView_Name);
            textView_DateDiagnosed = (TextView) view.findViewById(R.id.textView_DateDiagnosed);
            imageButton_Delete = (ImageButton) view.findViewById(R.id.imageButton_Delete);
            view.setTag(new UserHolder(textView_Name, textView_DateDiagnosed, imageButton_Delete));
        } else {
            vh = (UserHolder) convertView.getTag();
            textView_Name = vh.get_textView_Name();
            textView_DateDiagnosed = vh.get_textView_DateDiagnosed();
            imageButton_Delete = vh.get_imageButton_Delete();
        }

        // The parity picks the selector, and it is reapplied because a recycled row can arrive
        // from a position of the other parity.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.list_selector_1);
        } else {
            view.setBackgroundResource(R.drawable.list_selector_2);
        }

        // For example, "AsthmaDateDiagnosed:D1" gives the name "Asthma" and the date "D1". The 14
        // skipped is the marker length, and a string without the marker makes substring throw.
        textView_Name.setText(data.get(position).substring(0, data.get(position).indexOf("DateDiagnosed:")));
        textView_DateDiagnosed.setText(data.get(position).substring(data.get(position).indexOf("DateDiagnosed:") + 14));

        // Each bind attaches a new listener that captures this call's final position, so a
        // recycled row edits the entry it now shows.
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {
            DataPatientVisitsAssessmentConditions.Edit(position);
          }
        });
        
        // The delete button is rebound the same way, so it removes the entry at the current
        // position, not a stale one.
        imageButton_Delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	DataPatientVisitsAssessmentConditions.Delete(position);
            }
          });
        
        // delete is hidden for closed visits and missing permissions, and blanked for other doctors' visits
        if (Teriac.Get_IsAdmin((Activity)ctx) != true && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3)) {
        	// Every test uses the selected visit's index, not the row position, so all rows share
        	// one button state. Admins pass none of the branches and end at VISIBLE.
        	imageButton_Delete.setVisibility(View.GONE);
        } else if (Teriac.Get_IsAdmin((Activity)ctx) != true && Teriac.Get_PermissionsPatientsVisits((Activity)ctx) != 7 && Teriac.Get_PermissionsPatientsVisits((Activity)ctx) != 8) {
        	// This runs only for a non-admin when the selected visit's outcome is not 1 or 3 and
        	// the visits permission is neither 7 nor 8.
        	imageButton_Delete.setVisibility(View.GONE);
        } else if (Teriac.Get_IsAdmin((Activity)ctx) != true && ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId((Activity)ctx)) != true) {
        	// This applies to a non-admin with permission 7 or 8 who is not the visit's doctor.
        	// INVISIBLE keeps the button's space, where GONE would drop it.
        	imageButton_Delete.setVisibility(View.INVISIBLE);
        } else {
        	imageButton_Delete.setVisibility(View.VISIBLE);
        }
        
        return view;
    }
}
