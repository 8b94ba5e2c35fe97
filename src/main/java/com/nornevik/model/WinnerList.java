/*
 * Plain holder for one contest entry, filled only through its constructor rather than by Gson. It
 * holds contest names, dates, images, coin values, links and a flag, plus lists of winners, winner
 * coins and Twitter handles. Every scalar value is a String, including id and the coin amounts.
 */
package com.nornevik.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WinnerList implements Serializable {
    public String id;
    public String contest_name;
    public String cont_startdate;
    public String cont_enddate;
    public String winner_date;
    public String thumb_ipad_master_image;
    public String master_ipad_image;
    public String master_image;
    public String require_coins;
    public String termsandcondition;
    public String kof_link;
    public String kxf_link;
    public String winner_name;
    public ArrayList<String> listImages;
    public ArrayList<String> winnerlist;
    public ArrayList<String> winnercoins;
    public ArrayList<String> twitter_handler;
    public String targetCoins;
    public String coinpool;
    public String flag;



    /**
     * The parameter order differs from the field order: listImages comes right after
     * termsandcondition, followed by winner_name, kof_link and kxf_link. Because most parameters
     * are Strings, swapping two at a call site still compiles and silently stores the values in
     * the wrong fields.
     */
    public WinnerList(String id, String contest_name, String cont_startdate, String cont_enddate, String winner_date,
                      String thumb_ipad_master_image, String master_ipad_image, String master_image,
                      String require_coins, String termsandcondition,  ArrayList<String> listImages, String winner_name,
                      String kof_link, String kxf_link,
                      ArrayList<String> winnerlist, ArrayList<String> winnercoins, ArrayList<String> twitter_handler,
                      String targetCoins, String coinpool,String flag) {
        this.id = id;
        this.contest_name = contest_name;
        this.cont_startdate = cont_startdate;
        this.cont_enddate = cont_enddate;
        this.winner_date = winner_date;
        this.thumb_ipad_master_image = thumb_ipad_master_image;
        this.master_ipad_image = master_ipad_image;
        this.master_image = master_image;
        this.require_coins = require_coins;
        this.termsandcondition = termsandcondition;
        this.kof_link = kof_link;
        this.kxf_link = kxf_link;
        // The lists are stored as the caller's own references, so later changes to them show
        // through this object.
        this.listImages = listImages;
        this.winner_name = winner_name;
        this.winnerlist = winnerlist;
        this.winnercoins = winnercoins;
        this.twitter_handler = twitter_handler;
        this.targetCoins = targetCoins;
        this.coinpool = coinpool;
        this.flag = flag;
    }

}
