/*
 * Like data of a report: a total and a user id.
 */
package com.zalvarex.android.Salomon.models;

public class Like {

    public int total;
    public String userId;
}
