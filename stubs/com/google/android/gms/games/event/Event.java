// Stand-in for Google Play Games v1 (not served): an event counter of the player.
package com.google.android.gms.games.event;

public class Event {
    private final long value;

    public Event(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
