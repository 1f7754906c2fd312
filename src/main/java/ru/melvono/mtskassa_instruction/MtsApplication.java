package ru.melvono.mtskassa_instruction;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that every screen sends its events to.
 */
public class MtsApplication extends Application {

    private Tracker tracker;

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
