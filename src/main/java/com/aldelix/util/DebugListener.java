package com.aldelix.util;

/**
 * Receives every message that Debug writes to the diagnostic log.
 */
public interface DebugListener
{
    /**
     * Called once for each message, after it is written.
     *
     * @param message the message as written, with its timestamp when Debug.show_time is on
     */
    void messageSent(String message);
}
