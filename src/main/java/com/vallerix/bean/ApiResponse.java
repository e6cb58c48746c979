/*
 * Pairs an integer status code with a response kept as text.
 */
package com.vallerix.bean;

public class ApiResponse {

    public int status_code;
    public String response;
}
