/*
 * Feeds a spinner of countries and draws both the closed view and each drop-down row through
 * getCustomView. Every call sets the country name as the row text. A name equal to "COUNTRY",
 * ignoring case, turns the text gray.
 */
package com.nornevik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornevik.android.R;
import com.nornevik.model.CountryResponseModel;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends ArrayAdapter<CountryResponseModel.CountryData> {

    CountryResponseModel.CountryData currRowVal = null;
    LayoutInflater inflater;
    public Resources res;
    /**
     * Static, so it is shared by all instances; rows are not stored here, so it holds no row view.
     */
    public static TextView label;
    private Context context;
    private ArrayList<CountryResponseModel.CountryData> countries;

    public CountrySpinnerAdapter(Context context, int textViewResourceId, ArrayList<CountryResponseModel.CountryData> countries, Resources resLocal) {
        super(context, textViewResourceId, countries);
        this.context = context;
        this.countries = countries;
        res = resLocal;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is ignored and a new row is inflated on every call. Because
        // each view is fresh, the gray colour never has to be reset for ordinary names; a reused
        // view would keep it.
        View row = inflater.inflate(R.layout.list_item_spinner_maker, parent, false);
        currRowVal = null;
        currRowVal = countries.get(position);
        TextView label = (TextView) row.findViewById(R.id.spinnerItem);
        label.setText(currRowVal.name);
        if (currRowVal.name.equalsIgnoreCase("COUNTRY")) {
            label.setTextColor(context.getResources().getColor(R.color.gray_sold_by_text_clr));
        }

        return row;
    }


}
