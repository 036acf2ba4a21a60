/*
 * Holds one notification's sender, text and read flag; NotificationFragment fills in created_at
 * afterwards.
 */
package com.zentatec.schulplus.general.notification;

import java.util.Date;

public class Notification {

    public String sender;
    public String message;
    Boolean readed;
    Date created_at;

    public Notification(String sender, String message, Boolean readed){
        this.sender = sender;
        this.message = message;
        this.readed = readed;
    }

}
