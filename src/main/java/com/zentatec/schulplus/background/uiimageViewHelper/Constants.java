/*
 * Constants shared by the image helper: a logging switch, its log tag and a platform version
 * number.
 */
package com.zentatec.schulplus.background.uiimageViewHelper;

public interface Constants {
    // logging configuration variables
    public static final boolean LOG_ENABLED = true;
    public static final String LOGTAG = "UrlImageViewHelper";

    public static final int HONEYCOMB = 11;
}
