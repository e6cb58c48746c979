/*
 * Plain data holder for one feed post: the author's details, three image sizes each with a URL,
 * height and width, a creation time, and comment and like figures. Every field is a string, sizes
 * and counts included, so numeric values need parsing before any arithmetic.
 */
package com.vallerix.bean;

public class NewsFeedBean {
    public String id;
    public String userId;
    public String username;
    public String fullName;
    public String profilePicture;
    public String standardResolutionURL;
    public String standardResolutionHeigth;
    public String standardResolutionWidth;
    public String lowResolutionURL;
    public String lowResolutionHeigth;
    public String lowResolutionWidth;
    public String thumbnailURL;
    public String thumbnailHeight;
    public String thumbnailWidth;
    public String createdTime;
    public String comments;
    public String likesCount;
    public String commentsCount;
}
