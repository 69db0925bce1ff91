// Stand-in for Google Play Games v1 (not served): the loaded events; release() frees them.
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.List;

public class EventBuffer {
    private final List<Event> events;

    public EventBuffer(List<Event> events) {
        this.events = new ArrayList<Event>(events);
    }

    public Event get(int position) {
        return events.get(position);
    }

    public int getCount() {
        return events.size();
    }

    public void release() {
        events.clear();
    }
}
