/*
 * Wraps a fixed thread pool: submit reports onStart on the caller's thread, then a pool thread
 * reports onBegin, runs the task, and reports onSuccess or onFailure and then onFinish; a task the
 * pool refuses gets onCancel instead.
 */
package EvdeVan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

// Runs tasks on at most maxConcurrency threads and tells the listener how each one went.
public class TaskRunner {
    private final TaskListener listener;
    private final ExecutorService pool;

    public TaskRunner(TaskListener listener, int maxConcurrency) {
        this.listener = listener;
        // A zero or negative limit still gives one thread.
        this.pool = Executors.newFixedThreadPool(Math.max(1, maxConcurrency));
    }

    public void submit(Task task) {
        listener.onStart(task);
        try {
            pool.execute(() -> {
                listener.onBegin(task, null);
                try {
                    // An exception thrown by onSuccess is caught below as well, so the listener
                    // then also gets onFailure for the same task.
                    listener.onSuccess(task, task.run());
                } catch (Exception e) {
                    listener.onFailure(task, null, e);
                } finally {
                    listener.onFinish(task);
                }
            });
        } catch (RejectedExecutionException e) {
            listener.onCancel(task);
        }
    }

    /**
     * Later submits are rejected and report onCancel, while tasks already queued still run.
     */
    public void shutdown() {
        pool.shutdown();
    }
}
