/*
 * Binds chat messages into rows that each hold both a sender and a receiver bubble, showing only
 * one of them depending on whether the message has a sender. Every third row also shows a
 * timestamp from parseDateToMMddyy, which renders same-day messages as a time prefixed with Today
 * and others with the full date. New messages are appended through add, which redraws the whole
 * list.
 */
package com.nornevik.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.model.MessageListModel.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessageDetailAdapter extends RecyclerView.Adapter<MessageDetailAdapter.MyViewHolder> {

    /**
     * Controls how often timestamps appear: only positions where position % 3 == 0, such as 0, 3
     * and 6, show one, and the rest hide it.
     */
    int TIMESTAMP_POS = 3;
    ArrayList<Messages> messagesArrayList;
    private Context mContext;

    public MessageDetailAdapter(Context context, ArrayList<Messages> messages) {
        mContext = context;
        messagesArrayList = messages;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_chat_row, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any exception during binding is printed and swallowed, leaving that row only as far as
        // it got bound.
        try {
            Messages messages = messagesArrayList.get(position);

            if (position % TIMESTAMP_POS == 0) {
                holder.timestamp.setVisibility(View.VISIBLE);
                if(messages.created != null)
                    holder.timestamp.setText(parseDateToMMddyy(messages.created));
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }

            // A null sender puts the text in the RlSender bubble, and any non-null sender uses
            // RlReceiver. Both branches set both visibilities because recycled holders may still
            // show the other bubble.
            if (messages.sender == null) {
                holder.RlReceiver.setVisibility(View.GONE);
                holder.RlSender.setVisibility(View.VISIBLE);

                // The message text is parsed as HTML so markup and links render, and the link
                // colour is forced to white.
                holder.txtSenderMsg.setText(Html.fromHtml(messages.messageText));
                holder.txtSenderMsg.setLinkTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.RlReceiver.setVisibility(View.VISIBLE);
                holder.RlSender.setVisibility(View.GONE);
                holder.txtReceiverMsg.setText(Html.fromHtml(messages.messageText));
                holder.txtReceiverMsg.setLinkTextColor(mContext.getResources().getColor(R.color.white));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return messagesArrayList != null ? messagesArrayList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtsenderName, txtSenderMsg, txtReceiverMsg, timestamp;

        RelativeLayout RlSender, RlReceiver;

        public MyViewHolder(View view) {
            super(view);
            RlSender = (RelativeLayout) view.findViewById(R.id.RlSender);
            RlReceiver = (RelativeLayout) view.findViewById(R.id.RlReceiver);
            txtsenderName = (TextView) view.findViewById(R.id.txtsenderName);
            txtSenderMsg = (TextView) view.findViewById(R.id.txtSenderMsg);
            txtReceiverMsg = (TextView) view.findViewById(R.id.txtReceiverMsg);
            timestamp = (TextView) view.findViewById(R.id.timestamp);

        }
    }

    public String parseDateToMMddyy(final String dateString) {

        // The input carries milliseconds but no zone, so it is read in the device's default time
        // zone. A string not matching this pattern raises ParseException, and the method then
        // returns null.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat dateFormatOutputSameDay = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateFormatOutputOtherDay = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        String result=null;
        try {
            Date date = dateFormatInput.parse(dateString);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int day = cal.get(Calendar.DAY_OF_YEAR);

            Calendar now = Calendar.getInstance();
            int nowday = now.get(Calendar.DAY_OF_YEAR);
            // Day-of-year alone would match the same day in another year, so the year is compared
            // too. For example, a message at 14:05 today gives Today 02:05 PM.
            if(nowday == day && now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                result = "Today " + dateFormatOutputSameDay.format(date);
            }else{
                result = dateFormatOutputOtherDay.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return result;
    }

    public void add(Messages message) {
        // This appends to the list passed to the constructor, and notifyDataSetChanged rebinds
        // every row, which also reapplies the every-third timestamp rule.
        messagesArrayList.add(message);
        notifyDataSetChanged();
    }
}
