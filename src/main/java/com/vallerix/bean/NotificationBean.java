/*
 * Plain data holder for one notification; isDeleted and the timestamps are kept as strings.
 */
package com.vallerix.bean;

public class NotificationBean {

    public String id;
    public String notificationId;
    public String userId;
    public String message;
    public String title;
    public String isDeleted;
    public String createdAt;
    public String updatedAt;
}
