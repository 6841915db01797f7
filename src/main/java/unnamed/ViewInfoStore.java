package unnamed;

import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;

/**
 * This class is an internal utility class for RecyclerView.
 * <p>
 * ViewInfoStore is responsible for storing and processing animation information for different
 * ViewHolders. It also provides a confined API for simple bookkeeping of this information
 * and also helps with clearing it.
 */
public class ViewInfoStore {

    final SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord> infoMap = new SimpleArrayMap<>();
    final LongSparseArray<RecyclerView.ViewHolder> oldChangeHolders = new LongSparseArray<>();

    public void clear() {
        infoMap.clear();
        oldChangeHolders.clear();
    }

    /**
     * Adds the item information to the prelayout tracking
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void addToPreLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= InfoRecord.FLAG_PRE;
    }

    public boolean isAppearedInPreLayout(RecyclerView.ViewHolder holder) {
        final InfoRecord record = infoMap.get(holder);
        return record != null && (record.flags & InfoRecord.FLAG_APPEAR) != 0;
    }

    /**
     * Retrieves the prelayout information for the ViewHolder.
     *
     * @param vh The ViewHolder whose information is being queried
     * @return The saved information for the ViewHolder or null if it does not exist.
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPreLayout(RecyclerView.ViewHolder vh) {
        return popInfo(vh, InfoRecord.FLAG_PRE);
    }

    /**
     * Retrieves the post layout information for the ViewHolder.
     *
     * @param vh The ViewHolder whose information is being queried
     * @return The saved information for the ViewHolder or null if it does not exist.
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPostLayout(RecyclerView.ViewHolder vh) {
        return popInfo(vh, InfoRecord.FLAG_POST);
    }

    private RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder vh, int flag) {
        RecyclerView.ItemAnimator.ItemHolderInfo info = null;
        final int index = infoMap.indexOfKey(vh);
        if (index >= 0) {
            final InfoRecord record = infoMap.valueAt(index);
            if (record != null && (record.flags & flag) != 0) {
                record.flags &= ~flag;
                if (flag == InfoRecord.FLAG_PRE) {
                    info = record.preInfo;
                } else if (flag == InfoRecord.FLAG_POST) {
                    info = record.postInfo;
                } else {
                    throw new IllegalArgumentException("Must provide flag PRE or POST");
                }
                // if not pre-post flag is left, clear
                if ((record.flags & (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) == 0) {
                    infoMap.removeAt(index);
                    InfoRecord.recycle(record);
                }
            }
        }
        return info;
    }

    public void addChangedHolder(long key, RecyclerView.ViewHolder handle) {
        oldChangeHolders.put(key, handle);
    }

    /**
     * Marks the given ViewHolder as disappeared and stores its pre-layout information.
     *
     * @param holder ViewHolder which is added to Disappeared list
     * @param info   The information about it's location in preLayout
     */
    public void addToDisappeared(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.flags |= InfoRecord.FLAG_DISAPPEARED;
        record.preInfo = info;
    }

    /**
     * Returns true if the given ViewHolder has pre-layout information.
     *
     * @param holder The ViewHolder to query
     * @return True if a pre-layout record exists for the item, false otherwise.
     */
    public boolean isInPreLayout(RecyclerView.ViewHolder holder) {
        final InfoRecord record = infoMap.get(holder);
        return record != null && (record.flags & InfoRecord.FLAG_PRE) != 0;
    }

    public RecyclerView.ViewHolder getChangedHolder(long key) {
        return oldChangeHolders.get(key);
    }

    /**
     * Adds the ViewHolder to the post layout list.
     *
     * @param holder The ViewHolder
     * @param info   The information about it's location in postLayout
     */
    public void addToPostLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= InfoRecord.FLAG_POST;
    }

    /**
     * Marks the given ViewHolder as appeared.
     *
     * @param holder ViewHolder which is added to appear in pre layout
     */
    public void addToAppeared(RecyclerView.ViewHolder holder) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.flags |= InfoRecord.FLAG_APPEAR;
    }

    public void removeFromAppeared(RecyclerView.ViewHolder holder) {
        InfoRecord info = infoMap.get(holder);
        if (info != null) {
            info.flags &= ~InfoRecord.FLAG_APPEAR;
        }
    }

    public interface ProcessCallback {
        void processDisappeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processAppeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processPersistent(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processUnused(RecyclerView.ViewHolder holder);
    }

    /**
     * Removes the ViewHolder from all list
     *
     * @param holder The ViewHolder which we should stop tracking
     */
    public void removeViewHolder(RecyclerView.ViewHolder holder) {
        for (int i = oldChangeHolders.size() - 1; i >= 0; i--) {
            if (holder == oldChangeHolders.valueAt(i)) {
                oldChangeHolders.removeAt(i);
                break;
            }
        }
        final InfoRecord info = infoMap.remove(holder);
        if (info != null) {
            InfoRecord.recycle(info);
        }
    }

    /**
     * Hands every tracked ViewHolder to the callback according to its flags and recycles
     * the records.
     *
     * @param callback The class that will handle the appropriate callbacks for the layout that has
     *                 jus completed its calculations.
     */
    public void process(ProcessCallback callback) {
        for (int index = infoMap.size() - 1; index >= 0; index--) {
            final RecyclerView.ViewHolder viewHolder = infoMap.keyAt(index);
            final InfoRecord record = infoMap.removeAt(index);
            if ((record.flags & InfoRecord.FLAG_DISAPPEARED_AND_APPEARED) == InfoRecord.FLAG_DISAPPEARED_AND_APPEARED) {
                callback.processUnused(viewHolder);
            } else if ((record.flags & InfoRecord.FLAG_APPEAR) != 0) {
                if (record.preInfo == null) {
                    callback.processUnused(viewHolder);
                } else {
                    callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & InfoRecord.FLAG_DISAPPEAR_PRE_AND_POST) == InfoRecord.FLAG_DISAPPEAR_PRE_AND_POST) {
                callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) == (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_PRE) != 0) {
                callback.processAppeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & InfoRecord.FLAG_POST) != 0) {
                callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_DISAPPEARED) != 0) {
                // only disappeared: nothing to report
            }
            InfoRecord.recycle(record);
        }
    }

    public void clearPool() {
        InfoRecord.drainPool();
    }

    public void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        removeFromAppeared(viewHolder);
    }

    static class InfoRecord {
        // 这四个flags的组合状态需要注意
        // disappear + appear
        // disappear + !appear
        // !disappear + appear
        // !disappear + !appear
        static final int FLAG_DISAPPEARED = 1 << 1;
        static final int FLAG_APPEAR = 1;
        static final int FLAG_PRE = 1 << 2;
        static final int FLAG_POST = 1 << 3;
        static final int FLAG_DISAPPEARED_AND_APPEARED =
                FLAG_DISAPPEARED | FLAG_APPEAR;
        static final int FLAG_DISAPPEAR_PRE_AND_POST =
                FLAG_DISAPPEARED | FLAG_PRE | FLAG_POST;
        int flags;
        RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
        RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

        private InfoRecord() {
        }

        static void drainPool() {
            //noinspection StatementWithEmptyBody
            while (pool.acquire() != null);
        }

        static InfoRecord obtain() {
            InfoRecord record = pool.acquire();
            return record == null ? new InfoRecord() : record;
        }

        static void recycle(InfoRecord record) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            pool.release(record);
        }

        static Pools.Pool<InfoRecord> pool = new Pools.SimplePool<>(20);

    }
}
