/*
 * Gson maps a message into this class: ids, text, a read flag, timestamps, Sender and Receiver,
 * and a nested messages list. Messages repeats the same fields, including its own messages list,
 * so a reply can nest to any depth.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageListModel implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("orderId")
    public int orderId;
    @SerializedName("messageText")
    public String messageText;
    /**
     * read is a primitive boolean, so an absent key reads false.
     */
    @SerializedName("read")
    public boolean read;
    @SerializedName("updated")
    public String updated;
    @SerializedName("created")
    public String created;
    @SerializedName("sender")
    public Sender sender;
    @SerializedName("receiver")
    public Receiver receiver;
    @SerializedName("messages")
    public List<Messages> messages;

    /**
     * Messages duplicates the outer field set instead of reusing MessageListModel, so a new key
     * must be added in both places.
     */
    public static class Messages implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("orderId")
        public int orderId;
        @SerializedName("messageText")
        public String messageText;
        @SerializedName("read")
        public boolean read;
        @SerializedName("updated")
        public String updated;
        @SerializedName("created")
        public String created;
        @SerializedName("sender")
        public Sender sender;
        @SerializedName("receiver")
        public Receiver receiver;
        @SerializedName("messages")
        public List<Messages> messages;
    }

    /**
     * Sender and Receiver have identical fields but are separate types, so one cannot be passed
     * where the other is expected.
     */
    public static class Sender implements Serializable {
        @SerializedName("email")
        public String email;
        @SerializedName("username")
        public String username;
    }

    public static class Receiver implements Serializable {
        @SerializedName("email")
        public String email;
        @SerializedName("username")
        public String username;
    }
}
