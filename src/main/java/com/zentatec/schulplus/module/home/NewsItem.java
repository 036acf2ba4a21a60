/*
 * Holds one home feed row. It is either a regular post, typed "normal", with text, headline, image
 * URL, author image URL and html, or a create-post header, typed "postheader", whose only picture
 * goes into user_url while url stays empty.
 */
package com.zentatec.schulplus.module.home;

public class NewsItem {
    public final int id;
    public final String content;
    public final String headline;
    public String url;
    public final String type;
    public String user_url;
    public final String html;

    public NewsItem(int id, String content, String headline, String url,String user_url, String html) {
        this.id = id;
        this.type = "normal";
        this.content = content;
        this.headline = headline;
        this.url = url;
        this.user_url = user_url;
        this.html = html;
    }
    public NewsItem(int id, String headline, String url) {
        this.type = "postheader";
        this.id = id;
        this.content = "";
        this.html = null;
        this.url = "";
        this.user_url = url;
        this.headline = headline;
    }

    @Override
    public String toString() {
        return content;
    }
}
