package com.nornevik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornevik.android.R;
import com.nornevik.model.StateResponseModel;

import java.util.ArrayList;

/**
 * Spinner adapter for the provinces of a country; the twin of CountrySpinnerAdapter, one layout for
 * both the closed spinner and its dropdown.
 */
public class StateSpinnerAdapter extends ArrayAdapter<StateResponseModel.StateData> {

    /**
     * Holds the last row drawn, not the selected one.
     */
    StateResponseModel.StateData currRowVal = null;
    LayoutInflater inflater;
    public Resources res;
    /**
     * Static; rows are labelled through a local view, so this does not hold any row.
     */
    public static TextView label;
    private Context context;
    private ArrayList<StateResponseModel.StateData> states;

    public StateSpinnerAdapter(Context context, int textViewResourceId, ArrayList<StateResponseModel.StateData> states, Resources resLocal) {
        super(context, textViewResourceId, states);
        this.context = context;
        this.states = states;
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
        // A fresh row on every call, so the gray set for the placeholder never carries over to
        // another row.
        View row = inflater.inflate(R.layout.list_item_spinner_maker, parent, false);
        currRowVal = states.get(position);
        TextView label = (TextView) row.findViewById(R.id.spinnerItem);
        label.setText(currRowVal.name);
        // A placeholder entry named "STATE" (any case) is drawn in gray, apart from real choices.
        if (currRowVal.name.equalsIgnoreCase("STATE")) {
            label.setTextColor(context.getResources().getColor(R.color.gray_sold_by_text_clr));
        }

        return row;
    }
}
