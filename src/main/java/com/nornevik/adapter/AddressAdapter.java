/*
 * Shows place suggestions in a RecyclerView and reports taps through OnAddressClickListener. Each
 * row binds one PlaceInfo. An entry with a non-empty placeId shows its full text and a pin, and
 * reports the tapped entry. Any other entry becomes an "Enter Shipping Address Manually" row with
 * the pin hidden, which asks for manual entry. setData replaces the whole list and forces a full
 * rebind.
 */
package com.nornevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.AddressFragment;
import com.nornevik.android.R;
import com.nornevik.utills.Textview.TextViewRegularText;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Starts as an empty list so getItemCount still works when the constructor receives null.
     */
    private ArrayList<AddressFragment.PlaceInfo> alData = new ArrayList<>();
    private OnAddressClickListener onAddressClickListener;

    public interface OnAddressClickListener {
        public void onClickAddress(AddressFragment.PlaceInfo data);

        public void onClickAddressManually();
    }

    public AddressAdapter(Context mContext, ArrayList<AddressFragment.PlaceInfo> alData, OnAddressClickListener onAddressClickListener) {
        this.mContext = mContext;
        if (alData != null) {
            this.alData = alData;
        }
        this.onAddressClickListener = onAddressClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up after the next notify.
     */
    public void setData(ArrayList<AddressFragment.PlaceInfo> alData) {
        this.alData = alData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null or zero-length placeId selects the manual-entry branch instead of the address
        // branch.
        if (alData.get(position).placeId != null && alData.get(position).placeId.length() > 0) {
            holder.tvAddress.setText(alData.get(position).getFullText());
            holder.ivPin.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind because holders are recycled. The handler
            // keeps the position from bind time, so after the list changes the row must be rebound
            // before a tap reports the right entry.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddressClickListener != null) {
                        onAddressClickListener.onClickAddress(alData.get(position));
                    }
                }
            });

        } else {
            holder.tvAddress.setText("Enter Shipping Address Manually");
            // INVISIBLE keeps the pin's space in the layout, which GONE would not.
            holder.ivPin.setVisibility(View.INVISIBLE);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddressClickListener != null) {
                        onAddressClickListener.onClickAddressManually();
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return alData.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Finds the row's container, pin and text once per inflated view, so binding only has to set
     * values and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextViewRegularText tvAddress;
        ImageView ivPin;
        LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container_address);
            ivPin = itemView.findViewById(R.id.iv_pin);
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }
}
