package com.ss.union.game.sdk.core.base.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Events gathered for one insert or read as one page; add may come from any thread.
 */
class EventBatch {
    private final List<EventRecord> events = new ArrayList<>();

    synchronized void add(EventRecord event) {
        events.add(event);
    }

    synchronized int size() {
        return events.size();
    }

    synchronized List<EventRecord> getEvents() {
        // Returns a copy, so callers may iterate it while others add.
        return new ArrayList<>(events);
    }
}
