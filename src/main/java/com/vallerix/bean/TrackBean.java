/*
 * Plain data holder for one track; QueueItemAdapter uses its title for the row text. Most fields
 * are strings, price and purchase state included. duration is a long, isDownloaded and progress
 * are ints, and isHeader, which starts as false, is the only boolean.
 */
package com.vallerix.bean;

public class TrackBean {

    public boolean isHeader = false;
    public String trackId;
    public String id;
    public String album_title;
    public String albumId;
    public String title;
    public String masterby;
    public String singer;
    public String label;
    public String record_engineer;
    public String recorded_at_location;
    public String composer;
    public long duration;
    public String type;
    public String lyricsURL;
    public String previewURL;
    public String image;
    public String file_size;
    public String audio;
    public String lyrics;
    public String lyricsURL_gu;
    public String lyricsURL_hd;
    public String lyricsURL_en;
    public int isDownloaded;
    public int progress;
    public String isPurchase;
    public String album_price;
    public String userId;
    public String playlistId;
    public String created_at;
    public String release_expiredate;
}
