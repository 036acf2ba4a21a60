/*
 * Holds one row of the post view: the post itself ("beitrag"), a comment, or the input row
 * ("newComment"), told apart by type. The one-argument constructor fills the id, headline, content
 * and user_url with empty strings. It and the five-argument constructor used for comments leave
 * author, bereich and url null.
 */
package com.zentatec.schulplus.commonViews.beitragViewer;

public class BeitragItem {
    public final String headline;
    public final String id;
    public final String content;
    public String author;
    public String bereich;
    public String url;
    public final String type;
    public String user_url;

    public BeitragItem(String type){
        this("",type,"","","");
    }
    public BeitragItem(String id,String type,String headline, String content,String user_url){
        this(id,type,headline,content,null,null,null,user_url);
    }

    public BeitragItem(String id,String type,String headline, String content, String author, String bereich,String url,String user_url) {
        this.id = id;
        this.headline = headline;
        this.content = content;
        this.author = author;
        this.bereich = bereich;
        this.url = url;
        this.type = type;
        this.user_url = user_url;
    }
}
