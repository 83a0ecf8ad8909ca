package com.ss.union.game.sdk.core.base.event;

/**
 * Sends the stored events; handle returns the number sent, -201 when there was nothing to send,
 * or a negative code when sending failed.
 */
interface INetUploadStrategy {
    /**
     * -201 is not a failure; callers tell it apart from failures by its value.
     */
    int handle();
}
