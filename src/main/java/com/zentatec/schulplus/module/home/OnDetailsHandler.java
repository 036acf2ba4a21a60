/*
 * Callback that receives the home feed item the user tapped.
 */
package com.zentatec.schulplus.module.home;

interface OnDetailsHandler{
    void onListFragmentInteraction(NewsItem item);
}
