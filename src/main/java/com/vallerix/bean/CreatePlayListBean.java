/*
 * Playlist record holder; trackCount starts as the text "0" until it is set.
 */
package com.vallerix.bean;

public class CreatePlayListBean {
    public int id;
    public String userId;
    public String playlistName;
    public String playList_Id;
    public String trackCount = "0";
}
