package com.ixtatec.assistant;

import java.util.List;

/**
 * Loads offers from the app's own ad server.
 */
public interface AdLoader2 {
    void load();

    void setListener(AdLoadListener listener);

    /**
     * Hears the kept offers, or why there are none.
     */
    interface AdLoadListener {
        void onLoaded(List<AdManager> managers);

        /**
         * Gets a reason text when there are no offers.
         */
        void onError(String message);
    }
}
