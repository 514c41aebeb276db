/*
 * Shows a list of station rows, each a map of string fields, and narrows it by a case-insensitive
 * substring match on the "name" value. The adapter holds two references: the full list passed to
 * the constructor and the list currently shown. Both start out as the same list. getCount, getItem
 * and getView all read the shown list, and the filter's publishResults replaces it and asks the
 * list view to redraw. Rows whose "live" value is "N" draw their name in light grey.
 */
package com.norlarix.delhimetroroutes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpLineAdapter extends SimpleAdapter implements Filterable {
    private Context myContext;
    /**
     * Full, unfiltered rows. The filter always searches this list, so a new query starts from all
     * rows and not from the previous result.
     */
    private ArrayList<HashMap<String, String>> OriginalList;
    /**
     * Rows currently displayed. publishResults replaces this reference as a whole and never edits
     * the list in place.
     */
    private ArrayList<HashMap<String, String>> FilteredList;
    private LayoutInflater mInflater;
    /**
     * Default text colours of the name view, taken once from the first row built, so that greyed
     * rows can be reset when their views are reused.
     */
    ColorStateList textCols;


    public SpLineAdapter(Context context, ArrayList<HashMap<String, String>> data,
                         int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        OriginalList = data;
        FilteredList = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return FilteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return FilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions refer to the filtered list, so the same row gets a different id after the
        // filter changes.
        return position;
    }


    @Override
    public View getView(int position, View view,  ViewGroup p)
    {
        View v = view;

        // A recycled row view keeps its old texts and colour, so every field and the name colour
        // are set again below.
        if(v == null) {
            v = mInflater.inflate(R.layout.listrowd, null);
        }
        // "name","R", "Y","B","G","V","O","P","M","I", "E", "N", "live"
        TextView nam  = (TextView) v.findViewById(R.id.nam);
        TextView rLine = (TextView) v.findViewById(R.id.R);
        TextView Y  = (TextView) v.findViewById(R.id.Y);
        TextView B  = (TextView) v.findViewById(R.id.B);
        TextView G  = (TextView) v.findViewById(R.id.G);
        TextView V  = (TextView) v.findViewById(R.id.V);
        TextView O  = (TextView) v.findViewById(R.id.O);
        TextView P  = (TextView) v.findViewById(R.id.P);
        TextView M  = (TextView) v.findViewById(R.id.M);
        TextView I  = (TextView) v.findViewById(R.id.I);
        TextView E  = (TextView) v.findViewById(R.id.E);
        TextView N  = (TextView) v.findViewById(R.id.N);
        TextView live  = (TextView) v.findViewById(R.id.live);



        HashMap<String,String> data = FilteredList.get(position);
        nam.setText(data.get("name"));
        rLine.setText(data.get("R"));
        Y.setText(data.get("Y"));
        B.setText(data.get("B"));
        G.setText(data.get("G"));
        V.setText(data.get("V"));
        O.setText(data.get("O"));
        P.setText(data.get("P"));
        M.setText(data.get("M"));
        I.setText(data.get("I"));
        E.setText(data.get("E"));
        N.setText(data.get("N"));
        live.setText(data.get("live"));


        if(textCols==null)
         { textCols =nam.getTextColors();
         }
        // Restore the default colour first, or a reused view that once showed a closed station
        // would stay grey.
        nam.setTextColor(textCols);

         String liveStn=data.get("live");
         // Only an exact "N" greys the name. A missing or different value keeps the default
         // colour.
         if(liveStn!=null) {
             if (liveStn.equals("N")) {
                 nam.setTextColor(Color.LTGRAY);
             }
         }

        return v;
    }

    @Override
    public Filter getFilter()  {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Android runs performFiltering on a worker thread and this method on the UI
                // thread. Swapping the list here keeps getCount and getView consistent with each
                // other.
                FilteredList= (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence restraint) {

                FilterResults results = new FilterResults();
                List<HashMap<String, String>> FilteredArrayList = new ArrayList<>();


                // if restraint is null or length is 0 just return the Original List
                if (restraint == null || restraint.length() == 0) {

                    // An empty query shows the whole original list again, as the same object
                    // rather than a copy.
                    results.values = OriginalList;
                    results.count =OriginalList.size();
                }
                else {
                    // Some text is entered for filtering
                    int orlistSize=OriginalList.size();
                    for (int i = 0; i < orlistSize; i++) {
                        HashMap<String,String> data = OriginalList.get(i);
                        String name = data.get("name");

                        // Compare the names in lowercase.
                        if(name.toLowerCase().contains(restraint.toString().toLowerCase()) )
                        {
                            // Example: the query "CEN" becomes "cen", so a row named "Central
                            // Park" (lowercased "central park") is kept and "Airport" is dropped.
                            FilteredArrayList.add(data);
                        }
                    }

                    results.values = FilteredArrayList;
                    results.count = FilteredArrayList.size();
                }
                return results;
            }
        };

        return filter;
    }

}
