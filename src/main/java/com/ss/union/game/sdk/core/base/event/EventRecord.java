package com.ss.union.game.sdk.core.base.event;

/**
 * One stored event: its row id (0 before it is stored), time, name and extra JSON.
 */
class EventRecord {
    /**
     * 0 until stored. The upload uses ids to delete sent rows and to query the next page.
     */
    private final long id;
    private final long timestamp;
    private final String name;
    private final String extJson;

    EventRecord(long id, long timestamp, String name, String extJson) {
        this.id = id;
        this.timestamp = timestamp;
        this.name = name;
        this.extJson = extJson;
    }

    long getId() {
        return id;
    }

    long getTimestamp() {
        return timestamp;
    }

    String getName() {
        return name;
    }

    String getExtJson() {
        return extJson;
    }
}
