/*
 * Shows a list of sizes as tappable labels and keeps at most one of them selected, drawn white on
 * a black tab while the rest are black on a bordered background. A tap toggles the selection,
 * tells the RecyclerViewClickListener the chosen size and position, or an empty size and -1 after
 * clearing, then redraws every row.
 */
package com.nornevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;

import java.util.ArrayList;

public class SizeStaticAdapter extends RecyclerView.Adapter<SizeStaticAdapter.MyView> {

    private ArrayList<String> list;
    private Context mContext;
    private RecyclerViewClickListener clickListener;
    /**
     * -1 means no size is selected; the constructor may start with any position.
     */
    private int selected_Position = -1;
    private boolean isSelected = false;

    public SizeStaticAdapter(Context context, ArrayList<String> list, int selectedPosition) {
        this.mContext = context;
        this.list = list;
        this.selected_Position = selectedPosition;
    }

    public void setClickListener(RecyclerViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the item layout's root are not
        // applied and RecyclerView's default layout parameters are used.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_size, null);
        return new MyView(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(final MyView holder, final int position) {
        holder.tv_Size.setText(list.get(position));

        // tapping the selected size clears the selection, tapping another one selects it
        holder.itemView.setOnClickListener(v -> {
            // Example: with size 2 selected, tapping 2 clears to -1 and reports ""; tapping 4
            // selects 4 and reports its text.
            if (selected_Position == position) {
                selected_Position = -1;
                if (clickListener != null) {
                    clickListener.onClick(holder.itemView, "", selected_Position);
                }
            } else {
                selected_Position = position;
                if (clickListener != null) {
                    // The reported size is the label text, which equals list.get(position).
                    clickListener.onClick(holder.itemView, getSize(holder.tv_Size), selected_Position);
                }
            }
            // A full redraw is needed so the previously selected row loses its highlight.
            notifyDataSetChanged();
        });
        // Both branches set colour and background because recycled rows keep the look of the row
        // they showed before.
        if (selected_Position == position) {
            holder.tv_Size.setTextColor(ContextCompat.getColor(mContext, R.color.white_text));
            holder.tv_Size.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_tab));
        }
        else {
            holder.tv_Size.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tv_Size.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_border));
        }
    }

    private String getSize(TextView tv_size) {
        return tv_size.getText().toString();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public interface RecyclerViewClickListener {
        void onClick(View v, String size, int position);
    }

    static class MyView extends RecyclerView.ViewHolder {

        TextView tv_Size;

        public MyView(View view, final RecyclerViewClickListener listener) {
            super(view);
            tv_Size = (TextView) view.findViewById(R.id.tv_Size);
        }
    }
}
