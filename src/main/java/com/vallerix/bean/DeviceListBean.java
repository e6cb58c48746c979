/*
 * Plain data holder for one device entry, with its login flag and session kept as strings.
 */
package com.vallerix.bean;

public class DeviceListBean {

    public int id;
    public String deviceType;
    public String device_unique_id;
    public String isLogin;
    public String device_name;
    public String session;
    public String userId;
}
