/*
 * Holds one post of a school or class feed for the list and the post viewer. The seven-argument
 * constructor fills a plain row with no comment permission, an empty comments array and an empty
 * raw object; the ten-argument one also takes those values from the parsed post. The
 * three-argument form builds a "postheader" row whose picture goes into user_url and whose
 * bereich, author, comments and realObject stay null.
 */
package com.zentatec.schulplus.module.news;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItem {
    public String bereich;
    public final String content;
    public final String headline;
    public String user_url;
    public String url;
    public final String type;
    public final int id;
    public String author;
    public JSONArray comments;
    public boolean can_comment;
    public JSONObject realObject;

    public NewsItem(int id,String bereich, String content, String headline, String url,  String author,String user_url) {
        this(id,bereich, content, headline, url,  author,user_url,false,new JSONArray(), new JSONObject());
    }
    public NewsItem(int id,String bereich, String content, String headline, String url,  String author,String user_url,boolean can_comment, JSONArray comments, JSONObject realObject) {
        this.id = id;
        this.type = "normal";
        this.bereich = bereich;
        this.content = content;
        this.headline = headline;
        this.url = url;
        this.author = author;
        this.user_url = user_url;
        this.can_comment = can_comment;
        this.comments = comments;
        this.realObject = realObject;
    }
    public NewsItem(int id, String headline, String url) {
        this.type = "postheader";
        this.id = id;
        this.content = "";
        this.url = "";
        this.user_url = url;
        this.headline = headline;
    }

    @Override
    public String toString() {
        return content;
    }
}
