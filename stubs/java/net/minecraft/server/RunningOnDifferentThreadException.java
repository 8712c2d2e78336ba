// Stand-in for Minecraft 1.21.1's RunningOnDifferentThreadException: ends a handler called off its
// game thread once the packet has been handed to that thread.
package net.minecraft.server;

public final class RunningOnDifferentThreadException extends RuntimeException {
    public static final RunningOnDifferentThreadException RUNNING_ON_DIFFERENT_THREAD = new RunningOnDifferentThreadException();

    private RunningOnDifferentThreadException() {
        super(null, null, false, false);
    }
}
