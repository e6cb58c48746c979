/*
 * Plain data holder for a user profile; the contact details, both notification settings and the
 * session are strings, and only id is an int.
 */
package com.vallerix.bean;

public class ProfileBean {

    public int id;
    public String userId;
    public String firstName;
    public String lastName;
    public String mobileNo;
    public String email;
    public String emailNotification;
    public String pushNotification;
    public String emailNo;
    public String profileImage;
    public String session;

}
