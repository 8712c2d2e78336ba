package me.belrovia.mods.windowedguis.server;

/**
 * Shared flags used to coordinate container broadcasts with close requests.
 */
public final class BroadcastGuard {
    /**
     * True while a tracked broadcast loop is running.
     */
    public static volatile boolean inTrackedBroadcastLoop = false;

    /**
     * Set when a close is requested while {@link #inTrackedBroadcastLoop} is true.
     */
    public static volatile boolean closeRequestedDuringBroadcast = false;

    /**
     * Only static flags live here, so the constructor is private and instances are never created.
     */
    private BroadcastGuard() {}
}
