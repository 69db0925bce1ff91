// Stand-in for Google Play Games v1 (not served): the account's event counters in GamesStore.
package com.google.android.gms.games;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class EventsClient {
    private final String account;

    EventsClient(String account) {
        this.account = account;
    }

    public void increment(String eventId, int steps) {
        GamesStore.increment(account, eventId, steps);
    }

    /** The events this account has values for, ordered by event id. The store is always current, so forceReload changes nothing. */
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<EventBuffer>(new EventBuffer(GamesStore.events(account))));
    }
}
