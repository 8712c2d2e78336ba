// Stand-in for Minecraft 1.21.1's BlockableEventLoop: the game thread of the client or the server,
// with the tasks other threads hand it, run when that thread next runs its tasks.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BlockableEventLoop<R extends Runnable> {
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private final Thread runningThread = Thread.currentThread();

    public boolean isSameThread() { return Thread.currentThread() == runningThread; }

    public void executeIfPossible(Runnable task) { pendingRunnables.add(task); }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) task.run();
    }
}
