/*
 * Wraps an Android Handler so that the message queue never holds the callback or a posted task
 * directly. Messages reach the callback only while it is still reachable through a weak reference.
 * Each posted runnable goes into a pooled list node linked after poolHead, and the queue gets only
 * a PostedRunnable that reaches the task and the node weakly. The list keeps the task alive for as
 * long as this object lives. When the wrapper runs, it unlinks the node, returns it to a pool
 * shared by every instance, and then runs the task if it still exists.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

// 对Handler的封装，回调与post的Runnable均以弱引用持有
public class DelayedHandler {

    public DelayedHandler()
    {
        this.handler = new CallbackHandler();
    }

    public DelayedHandler(Handler.Callback callback)
    {
        // Only a weak reference is kept, so the caller must hold the callback elsewhere or later
        // messages are dropped without notice.
        this.handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }


	/* package */ static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        /* package */ CallbackHandler() {
            this.callbackRef = null;
        }

        /* package */ CallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // With no callback given, or after the callback has been collected, the message is
            // discarded.
            if (null != this.callbackRef) {
                Handler.Callback c = this.callbackRef.get();
                if (null != c) {
                    c.handleMessage(msg);
                }
            }
        }
    }

    private final CallbackHandler handler;

    public final boolean postRunnableDelayed(Runnable r, long delayMillis) {
        // The task is linked into this object's list before posting, so it stays reachable until
        // the wrapper runs even though the queue reaches it only weakly.
        return this.handler.postDelayed(this.wrapRunnable(r), delayMillis);
    }

    public final boolean sendEmpty(int what) {
        return this.handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyDelayed(int what, long delayMillis) {
        return this.handler.sendEmptyMessageDelayed(what, delayMillis);
    }
    public final void removeMessagesWhat(int what) {
        this.handler.removeMessages(what);
    }

    // Runnable的链表节点，post时从池中取出，执行时从链表移除并放回池中
    static class PooledNode {
        Runnable runnable;
        PooledNode next;
        PooledNode prev;

        PostedRunnable wrapper;

        /**
         * Unlinks the node from its neighbours, clears its payload and pushes it onto the static
         * pool. The test is <= 15, so sizes 0 through 15 accept one more node and the pool holds
         * at most 16.
         */
        public void recycle() {
            if (this.prev != null)
                this.prev.next = this.next;
            if (this.next != null)
                this.next.prev = this.prev;

            // next is kept because, once the node is pooled, the line below reuses it as the
            // free-list link.
            this.prev = null;

            this.runnable = null;
            this.wrapper = null;
            // The pool is static and shared by every DelayedHandler, so each push and pop takes
            // the class lock.
            synchronized (PooledNode.class) {
                if (PooledNode.sPoolSize <= 15) {
                    this.next = PooledNode.sPool;
                    PooledNode.sPool = this;
                    PooledNode.sPoolSize++;
                }
            }
        }

        /**
         * Inserts node right after this one and repairs the old successor's back link first.
         * wrapRunnable always calls it on poolHead, so the newest node sits at the front.
         */
        public void linkAfter(PooledNode node) {
            if (this.next != null)
                this.next.prev = node;

            node.next = this.next;
            this.next = node;

            node.prev = this;
        }

        public PooledNode(Runnable r)
        {
            this.runnable = r;
        }

        /**
         * Pops a pooled node under the lock, or allocates one when the pool is empty. The payload
         * is set after the lock is released because the popped node is no longer shared, and
         * linkAfter overwrites its leftover next link.
         */
        public static PooledNode obtain(Runnable r) {
            PooledNode n = null;
            synchronized (PooledNode.class) {
                if (PooledNode.sPool != null) {
                    n = PooledNode.sPool;
                    PooledNode.sPool = PooledNode.sPool.next;
                    PooledNode.sPoolSize--;
                }
            }

            if (n != null) {
                n.runnable = r;
            } else {
                n = new PooledNode(r);
            }

            return n;
        }

        static PooledNode sPool;
        static int sPoolSize;
    }

    /**
     * Sentinel with no task. It is never recycled, so the list always keeps a fixed anchor.
     */
    private final PooledNode poolHead = new PooledNode(null);

    private PostedRunnable wrapRunnable(Runnable r)
    {
        PooledNode node = PooledNode.obtain(r);
        this.poolHead.linkAfter(node);

        // node.wrapper links back to the wrapper, so the wrapper is also strongly reachable from
        // the list while the queue holds it only as a message.
        PostedRunnable wrapper = new PostedRunnable(new WeakReference<Runnable>(r), new WeakReference<PooledNode>(node));
        node.wrapper = wrapper;

        return wrapper;
    }

    static class PostedRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<PooledNode> nodeRef;

        /* package */ PostedRunnable(WeakReference<Runnable> runnableRef,
                                     WeakReference<PooledNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Both referents are read before recycle clears node.runnable. The local r keeps the
            // task alive for the call below.
            Runnable r = this.runnableRef.get();
            PooledNode node = this.nodeRef.get();
            if (null != node) {
                node.recycle();
            }

            if (null != r) {
                r.run();
            }
        }
    }
}
