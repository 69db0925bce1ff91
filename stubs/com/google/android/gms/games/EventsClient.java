// Stand-in for Google Play Games v1 (not served): the account's event counters in GamesStore.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class EventsClient {
    private final String account;
    /** The game's events as its console defines them, in order: those that the app's won_event and lost_event strings name. */
    private final String[] gameEvents;

    EventsClient(String account, Context context) {
        this.account = account;
        gameEvents = new String[] {eventId(context, "won_event"), eventId(context, "lost_event")};
    }

    private static String eventId(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public void increment(String eventId, int steps) {
        GamesStore.increment(account, eventId, steps);
    }

    /** Every event of the game, each with this account's value. The store is always current, so forceReload changes nothing. */
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<EventBuffer>(new EventBuffer(GamesStore.events(account, gameEvents))));
    }
}
