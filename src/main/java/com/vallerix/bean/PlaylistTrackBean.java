/*
 * Links one track id to one playlist id, with an integer id of its own.
 */
package com.vallerix.bean;

public class PlaylistTrackBean {
    public int id;
    public String playlist_Id;
    public String trackId;
}
