package com.nornevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nornevik.android.R;
import com.nornevik.fragments.SizeNPriceFragment;
import com.nornevik.model.SizeNPriceModel;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sizes for sale grouped under one sticky header per gender. The list must already be grouped,
 * with headerPos set to the gender's section index (SizeNPriceFragment and SetAlertFragment build
 * it that way). Each row shows the size and its total price; when a SizeNPriceFragment is given,
 * a row also offers "Offer", which opens the offer screen for that size.
 */
public class SizeStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    private ArrayList<SizeNPriceModel.Data> list;
    private SizeNPriceFragment listener;
    private LayoutInflater inflater;
    /**
     * -1 means no size is selected.
     */
    private int selectedPosition = -1;

    public SizeStickyHeaderAdapter(Context context, ArrayList<SizeNPriceModel.Data> list) {
        this(context, list, null);
    }

    public SizeStickyHeaderAdapter(Context context, ArrayList<SizeNPriceModel.Data> list, SizeNPriceFragment listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Marks the size at this position (an index into the grouped list) as selected.
     */
    public void doRefresh(int selectedPosition) {
        // The highlight follows the index, not the size: if the list changes, the same position
        // stays marked.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public SizeNPriceModel.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_size_price, parent, false);
            holder = new ViewHolder();
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_row_size);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_row_price);
            holder.tvOffer = (TextView) convertView.findViewById(R.id.tv_make_offer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SizeNPriceModel.Data data = list.get(position);
        holder.tvSize.setText(data.size);
        // "215.00" shows as "$215", "215.50" as "$216", "abc" as "$abc".
        holder.tvPrice.setText(formatPrice(data.total_price));

        // Both branches set colour and background so a recycled row never keeps another row's
        // highlight.
        if (position == selectedPosition) {
            convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_tab));
            holder.tvSize.setTextColor(ContextCompat.getColor(mContext, R.color.white_text));
            holder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.white_text));
        } else {
            convertView.setBackground(null);
            holder.tvSize.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // Both branches reset visibility and the click listener, so a recycled row never keeps the
        // offer button of another.
        if (listener != null) {
            holder.tvOffer.setVisibility(View.VISIBLE);
            holder.tvOffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one bound to this row, an index into the grouped list.
                    listener.redirectToOffer(position);
                }
            });
        } else {
            holder.tvOffer.setVisibility(View.GONE);
            holder.tvOffer.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tvHeader;
        // A recycled header view is reused, and its text is set again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header_size, parent, false);
        }
        tvHeader = (TextView) convertView.findViewById(R.id.tv_header_gender);
        String gender = list.get(position).gender;
        // A null or empty gender gives a blank header.
        tvHeader.setText(TextUtils.isEmpty(gender) ? "" : gender.toUpperCase());
        return convertView;
    }

    /**
     * Rows of one gender share its section index, so they sit under one header.
     */
    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids must be next to each other; a gender split into two runs would get
        // two headers.
        return list.get(position).headerPos;
    }

    /**
     * Prices arrive as strings such as "215.00"; they are shown rounded to whole dollars, as the
     * buy and offer screens show them. A value that is not a number is shown as it came.
     */
    private String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        try {
            // Math.round on a float rounds half up, so 199.5 becomes 200; leading and trailing
            // spaces are ignored by parseFloat.
            return "$" + Math.round(Float.parseFloat(price));
        } catch (NumberFormatException e) {
            return "$" + price;
        }
    }

    private static class ViewHolder {
        TextView tvSize;
        TextView tvPrice;
        TextView tvOffer;
    }
}
