/*
 * Callback that receives the news item the user tapped.
 */
package com.zentatec.schulplus.module.news;

interface DetailNews {
    void onListFragmentInteraction(NewsItem mItem);
}
