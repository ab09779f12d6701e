/*
 * A user's snow report on an area and route. It carries the text, image, author and creation date,
 * the likes and comments, numeric powder, wind and tracks amounts, and share fields.
 */
package com.zalvarex.android.Salomon.models;

import java.util.List;

public class Report {

    public int reportId;
    public int areaId;
    public String areaName;
    public int routeId;
    public String routeName;
    public String userId;
    public String userName;
    public String userAvatarUrl;
    public String createDate;
    public String reportText;
    public String reportImageUrl;
    public int powderAmount;
    public int powderType;
    public int windAmount;
    public int tracksAmount;
    public int liked;
    public int totalLikes;
    public List<Like> likeList;
    public List<Comment> commentList;
    public String shareImage;
    public String shareText;
    public String shareLink;
}
