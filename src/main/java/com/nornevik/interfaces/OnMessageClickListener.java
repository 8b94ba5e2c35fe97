/*
 * Callback that receives a whole ArrayList of MessageListModel entries on a message click.
 */
package com.nornevik.interfaces;

import com.nornevik.model.MessageListModel;

import java.util.ArrayList;

public interface OnMessageClickListener {
    void onMessageClick(ArrayList<MessageListModel> messageListModels);
}
