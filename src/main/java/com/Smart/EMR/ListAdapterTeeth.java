/*
 * Builds one list row per tooth by splitting each data string of the form name, "CountNotes:",
 * count, "CountProcedure:", count, "Color:", color into a tooth name, a notes count, a procedures
 * count and a background colour. Text size follows the font setting returned by
 * Teriac.Get_FontSize. Tapping either count checks the matching DataTeethList count array at the
 * same position and the network connection. It then records the row in DataTeethList.ItemOnClick,
 * switches the ViewDataTeeth tab host to the notes or procedures tab, and fills the View_data
 * title and menu views. The data list and the DataTeethList arrays must therefore line up index
 * for index.
 */
package com.Smart.EMR;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListAdapterTeeth extends BaseAdapter {
	/**
	 * Each getView call overwrites these fields with the views of the row it is building, so
	 * between calls they refer only to the most recently built row.
	 */
	Context ctx;
    LayoutInflater lInflater;
    List<String> data;
    View view;
    TextView rowTextTeethName,rowTextCountNotesTeeth,rowTextCountProcedureTeeth;
    LinearLayout linearLayoutCountNotesAndProcedureTeeth;
    
    /**
     * The caller's list is kept by reference rather than copied, so the adapter reads whatever the
     * list holds whenever a row is drawn.
     */
    ListAdapterTeeth(Context context, List<String> data) {
        ctx = context;
        this.data = data;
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
        // The position doubles as the id, so an id names the same tooth only while the list order
        // stays unchanged.
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    view = convertView;
	view=null;
    if (view == null) {
    	// Passing the parent with attachToRoot false lets the row take layout parameters from the
    	// list without being added to it here; the list view adds it itself.
    	view = lInflater.inflate(R.layout.simplerow_teeth, parent, false);
    	rowTextTeethName = (TextView) view.findViewById(R.id.rowTextTeethName);	
    	rowTextCountNotesTeeth = (TextView) view.findViewById(R.id.rowTextCountNotesTeeth);
		rowTextCountProcedureTeeth = (TextView) view.findViewById(R.id.rowTextCountProcedureTeeth);
		linearLayoutCountNotesAndProcedureTeeth=(LinearLayout)view.findViewById(R.id.linearLayoutCountNotesAndProcedureTeeth);
		// The holder keeps the four looked-up views on the row so a reused row can fetch them
		// through its tag instead of calling findViewById again.
		view.setTag(new UserHolder(rowTextTeethName,rowTextCountNotesTeeth,rowTextCountProcedureTeeth,linearLayoutCountNotesAndProcedureTeeth));
      }
		else
		{
		    UserHolder vh = (UserHolder) convertView.getTag();
		    rowTextTeethName = vh.get_TeethName();
		    rowTextCountNotesTeeth = vh.get_CountNotesTeeth();
		    rowTextCountProcedureTeeth = vh.get_CountProcedureTeeth();
		    linearLayoutCountNotesAndProcedureTeeth= vh.get_linearLayoutCountNotesAndProcedureTeeth();
		}

    	
		// Example: "Upper 1CountNotes:2CountProcedure:0Color:#FF0000" gives name "Upper 1", notes
		// "2", procedures "0" and colour "#FF0000".
		String text = data.get(position);
		// If "CountNotes:" is missing, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		rowTextTeethName.setText(text.substring(0, text.indexOf("CountNotes:")));
		// The offset 11 is the length of "CountNotes:". Joining the Spanned to a String turns it
		// into plain text, so the break becomes a newline and the label reads "2", then "Notes" on
		// the next line.
		rowTextCountNotesTeeth.setText(text.substring(text.indexOf("CountNotes:")+11, text.indexOf("CountProcedure:"))+Html.fromHtml("<br>Notes"));

		// The offset 15 is the length of "CountProcedure:". The count runs up to "Color:", so the
		// markers must appear in this order or substring throws.
		rowTextCountProcedureTeeth.setText(text.substring(text.indexOf("CountProcedure:")+15, text.indexOf("Color:"))+Html.fromHtml("<br>Procedure"));
		
		// Settings 1, 2 and 3 pick the small, medium and large dimensions. getDimension already
		// returns pixels, so COMPLEX_UNIT_PX applies them without further scaling. Any other value
		// leaves the text sizes as the layout defines them.
		if(Teriac.Get_FontSize(ctx)==1){
			rowTextTeethName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall));
			rowTextCountNotesTeeth.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall));
			rowTextCountProcedureTeeth.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall));
		}else if(Teriac.Get_FontSize(ctx)==2){
			rowTextTeethName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium));
			rowTextCountNotesTeeth.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium));
			rowTextCountProcedureTeeth.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium));
		}else if(Teriac.Get_FontSize(ctx)==3){
			rowTextTeethName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge));
			rowTextCountNotesTeeth.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge));
			rowTextCountProcedureTeeth.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge));
		}

	// The offset 6 is the length of "Color:", and everything after the marker, up to the end of
	// the string, is taken as the colour.
	String TeethColor = text.substring(text.indexOf("Color:")+6); 
	// An empty colour falls back to light grey. Any other value goes to Color.parseColor, which
	// throws IllegalArgumentException for text it cannot parse.
	if(TeethColor.equals(""))
		linearLayoutCountNotesAndProcedureTeeth.setBackgroundColor(Color.parseColor("#F2F2F2"));
	else
		linearLayoutCountNotesAndProcedureTeeth.setBackgroundColor(Color.parseColor(TeethColor));
	
    // A new listener replaces the previous one each time the row is bound. It captures the final
    // position, so it acts on the row it was built for.
    rowTextCountNotesTeeth.setOnClickListener(new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
        	// The decision uses the DataTeethList array at this position, not the count parsed
        	// from the row text, so both must agree.
        	if(DataTeethList.CountNotes[position]!=0){
	        	if(Teriac.haveNetworkConnection(TabProfile.activity)){	
	        		// ItemOnClick is stored before the title is built because the title line below
	        		// indexes the tooth arrays with it.
	        		DataTeethList.ItemOnClick=position;
					ViewDataTeeth.tabHost.setCurrentTabByTag(DataTeethNotes.class.toString());
					View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
					View_data.textView_btn_menu_list_Profile.setText("Teeth Menu");
					View_data.textView_TitleView_Profile.setVisibility(View.VISIBLE);
					// The title reads side, then the jaw from DataTeethList.TeethUpperLower
					// followed by " Jaw", then the tooth name, separated by commas.
					View_data.textView_TitleView_Profile.setText(DataTeethList.TeethLeftRight[DataTeethList.ItemOnClick]+", "+DataTeethList.TeethUpperLower+" Jaw, "+DataTeethList.Teeth[DataTeethList.ItemOnClick]);
		    	}else  {
		    			Teriac.AlertDialog(TabProfile.activity, "No Internet connection");
		    	}
        	}else Teriac.AlertDialog(TabProfile.activity, "There is no notes on this tooth.");
        }
    });
    
    // This mirrors the notes listener but checks DataTeethList.CountProcedure and opens the
    // procedures and surgical history tab.
    rowTextCountProcedureTeeth.setOnClickListener(new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
        	if(DataTeethList.CountProcedure[position]!=0){
	        	if(Teriac.haveNetworkConnection(TabProfile.activity)){
	        		DataTeethList.ItemOnClick=position;
					ViewDataTeeth.tabHost.setCurrentTabByTag(DataTeethProceduresAndSurgicalHistory.class.toString());
					View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
					View_data.textView_btn_menu_list_Profile.setText("Teeth Menu");
					View_data.textView_TitleView_Profile.setVisibility(View.VISIBLE);
					View_data.textView_TitleView_Profile.setText(DataTeethList.TeethLeftRight[DataTeethList.ItemOnClick]+", "+DataTeethList.TeethUpperLower+" Jaw, "+DataTeethList.Teeth[DataTeethList.ItemOnClick]);
		    	}else  {
		    			Teriac.AlertDialog(TabProfile.activity, "No Internet connection");
		    	}
        	}else Teriac.AlertDialog(TabProfile.activity, "There is no Procedures on this tooth.");  
        }
    });
      return view;
    }
    
    /**
     * Holds the four views of one row so they travel with the row through its tag.
     */
    static class UserHolder {
        TextView rowTextTeethName,rowTextCountNotesTeeth,rowTextCountProcedureTeeth;
        LinearLayout linearLayoutCountNotesAndProcedureTeeth;
    	public UserHolder( TextView rowTextTeethName,TextView rowTextCountNotesTeeth,TextView rowTextCountProcedureTeeth,LinearLayout linearLayoutCountNotesAndProcedureTeeth)
    	{
    		this.rowTextTeethName = rowTextTeethName;
    		this.rowTextCountNotesTeeth = rowTextCountNotesTeeth;
    		this.rowTextCountProcedureTeeth = rowTextCountProcedureTeeth;
    		this.linearLayoutCountNotesAndProcedureTeeth=linearLayoutCountNotesAndProcedureTeeth;
    	}
    	public TextView get_TeethName(){
    		return rowTextTeethName;
    	}
    	
    	public TextView get_CountNotesTeeth(){
    		return rowTextCountNotesTeeth;
    	}
    	
    	public TextView get_CountProcedureTeeth(){
    		return rowTextCountProcedureTeeth;
    	} 	
    	
    	public LinearLayout get_linearLayoutCountNotesAndProcedureTeeth(){
    		return linearLayoutCountNotesAndProcedureTeeth;
    	} 	
    }
    

}
