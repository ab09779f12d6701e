/*
 * A user comment on a report, with its author and creation date as text.
 */
package com.zalvarex.android.Salomon.models;

public class Comment {

    public String comment;
    public String createDate;
    public String userId;
    public String userName;
}
