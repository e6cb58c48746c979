/*
 * Plain holder for one album row, filled column by column by AlbumBll.
 */
package com.vallerix.bean;

public class AlbumBean {

    public String id;
    public String title;
    public String createdDate;
    public String image;
    public String album_price;
    public String isPurchase;
}
