package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Pair;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A queue of tasks that are run one after another on the message loop of the thread that created it.
 */
public class MainThreadQueue {
    private LinkedList<Pair<Runnable,Integer>> queue = new LinkedList<Pair<Runnable, Integer>>();
    /**
     * Both this queue and the Handler drainer bind to the creating thread's Looper, so that thread
     * must have one.
     */
    private MessageQueue messageQueue = Looper.myQueue();    
    private QueueDrainer drainer = new QueueDrainer();

    /**
     * Add a task to the queue.
     *
     * <p>If the queue was empty before the newly added task, processing of the queue is scheduled on the message
     * loop. If other tasks remain in the queue, those will be run first.</p>
     *
     * @param task The task to add.
     */
    public void post(Runnable task) {
        postWithToken(task, 0);
    }

    /**
     * Add a task to the queue.
     *
     * <p>If the queue was empty before the newly added task, processing of the queue is scheduled on the message
     * loop. If other tasks remain in the queue, those will be run first.</p>
     *
     * @param task The task to add.
     * @param token A token associated with this task, to allow you to remove it later.
     */
    public void postWithToken(Runnable task, int token) {
        synchronized (queue) {
            queue.add(new Pair<Runnable, Integer>(task, token));
            // Only the first task into an empty queue schedules a drain. Later tasks are picked up
            // by handleMessage after each run, keeping tasks in FIFO order.
            if (queue.size() == 1) {
                scheduleNext();
            }
        }
    }

    /**
     * Add an idle task to the queue. It runs when the message loop becomes idle.
     *
     * <p>If other tasks remain in the queue, those will be run first.</p>
     *
     * @param task The task to add.
     */
    public void postIdle(Runnable task) {
        postIdleWithToken(task, 0);
    }

    /**
     * Add an idle task to the queue. It runs when the message loop becomes idle.
     *
     * <p>If other tasks remain in the queue, those will be run first.</p>
     *
     * @param task The task to add.
     * @param token A token associated with this task, to allow you to remove it later.
     */
    public void postIdleWithToken(Runnable task, int token) {
        postWithToken(new IdleTask(task), token);
    }

    /**
     * Remove any tasks in the queue that have the given token.
     *
     * @param token A token that was previously passed to postWithToken or postIdleWithToken.
     */
    public void removeByToken(int token) {
        synchronized (queue) {
            for (ListIterator<Pair<Runnable,Integer>> iter = queue.listIterator(); iter.hasNext(); ) {
                Pair<Runnable, Integer> next = iter.next();
                // second is an Integer and token an int, so this compares values, not references.
                // post() uses token 0, so removeByToken(0) also removes every untokened task.
                if (next.second == token) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Removes all tasks from the queue and runs them immediately on the calling thread.
     */
    public void runAll() {
        // Copied and cleared under the lock, then run outside it. Tasks these runs post go into
        // the queue, not this batch, and a pending drain finds the queue empty. Idle tasks also
        // run at once.
        LinkedList<Pair<Runnable,Integer>> removed = new LinkedList<Pair<Runnable, Integer>>();
        synchronized (queue) {
            removed.addAll(queue);
            queue.clear();
        }
        for (Pair<Runnable, Integer> pair : removed) {
            pair.first.run();
        }
    }

    /**
     * Called internally to schedule to start processing the next task in the queue.
     *
     * <p>Must only be called while holding the lock on {@link #queue}.</p>
     */
    void scheduleNext() {
        if (queue.size() > 0) {
            Pair<Runnable,Integer> next = queue.getFirst();
            Runnable task = next.first;
            if (task instanceof IdleTask) {
                // An idle head waits for the loop to go idle; anything else is sent as message 1.
                messageQueue.addIdleHandler(drainer);
            } else {
                drainer.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Wrapper that marks a task to be run when the message loop is idle.
     */
    class IdleTask implements Runnable {
        Runnable task;

        IdleTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }
    }

    /**
     * Runs the next task in the queue, either as a message or as an idle handler.
     */
    class QueueDrainer extends Handler implements MessageQueue.IdleHandler {
        @Override
        public void handleMessage(Message msg) {
            Runnable task;
            synchronized (queue) {
                if (queue.size() == 0) {
                    // There should always be a task at this point: UNLESS the tasks were removed

                    return;
                }
                // The task runs outside the lock, so it can post or remove tasks without holding
                // the queue locked for its whole run.
                task = queue.removeFirst().first;
            }

            task.run();

            synchronized (queue) {
                scheduleNext();
            }
        }

        @Override
        public boolean queueIdle() {
            handleMessage(null);
            // false removes the idle handler after one task; handleMessage has already scheduled
            // the next.
            return false;
        }
    }
}
