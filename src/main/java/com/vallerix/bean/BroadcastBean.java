/*
 * Plain data holder with an id, a title, a description and two timestamps, all kept as strings.
 */
package com.vallerix.bean;

public class BroadcastBean {

    public String id;
    public String title;
    public String description;
    public String createdAt;
    public String updatedAt;
}
