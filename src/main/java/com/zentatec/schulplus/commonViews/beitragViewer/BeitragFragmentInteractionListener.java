/*
 * Lets the adapter hand the comment field to its host on send.
 */
package com.zentatec.schulplus.commonViews.beitragViewer;

import android.widget.EditText;

public interface BeitragFragmentInteractionListener {
    void onListFragmentInteraction(EditText kommentar);
}
