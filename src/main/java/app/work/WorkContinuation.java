/*
 * Describes one node in a graph of work to enqueue: its items, optional name, ExistingWorkPolicy
 * and parent continuations. The constructor collects the id each item's a() returns into ids, and
 * allIds adds every ancestor's ids. hasCycles walks up the parents to reject a node that depends
 * on its own ids, and enqueue passes the node to an EnqueueRunnable on the manager's task
 * executor.
 */
package app.work;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ExistingWorkPolicy;
import androidx.work.d_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import work.Logger;
import work.Operation;
import work.WorkContinuationBase;
import workutil.EnqueueRunnable;

/**
 * An internal implementation of {@link WorkContinuationBase}.
 */
public class WorkContinuation extends WorkContinuationBase {

    private static final String TAG = Logger.createTag("WorkContinuationImpl");

    // Members
    private final WorkManagerImpl workManager;
    private final String name;
    private final ExistingWorkPolicy policy;
    private final List<? extends d_2> work;

    @Nullable
    private final List<WorkContinuation> parents;

    // Internal State
    private final List<String> ids;
    /**
     * A shared ancestor in a diamond contributes its ids twice here.
     */
    private final List<String> allIds;

    private boolean enqueued;
    private Operation operation;

    public WorkContinuation(
            @NonNull WorkManagerImpl workManager,
            @Nullable String name,
            ExistingWorkPolicy existingWorkPolicy,
            @NonNull List<? extends d_2> work,
            @Nullable List<WorkContinuation> parents) {

        this.workManager = workManager;
        this.name = name;
        this.policy = existingWorkPolicy;
        this.work = work;
        this.parents = parents;
        this.ids = new ArrayList<>(work.size());
        this.allIds = new ArrayList<>();
        // Parent ids are copied first, so ancestor ids come before this node's own ids in allIds.
        if (parents != null) {
            for (WorkContinuation parent : parents) {
                allIds.addAll(parent.allIds);
            }
        }

        for (int i = 0; i < work.size(); ++i) {
            String id = work.get(i).a();
            this.ids.add(id);
            this.allIds.add(id);
        }
    }

    public WorkContinuation(
            @NonNull WorkManagerImpl workManager,
            @NonNull List<? extends d_2> work) {
        // Unnamed root: KEEP policy and no parents.
        this(workManager, null, ExistingWorkPolicy.KEEP, work, null);
    }

    /**
     * Depth-first walk toward the roots. visited holds the ids on the current path, and a cycle
     * exists when a direct parent's id is already among them. Example: a node with id "1" whose
     * parent also has id "1" gives visited {"1"} and prerequisites {"1"}, so the result is true.
     */
    private static boolean hasCycle(WorkContinuation current, Set<String> visited) {
        visited.addAll(current.getIds());
        Set<String> prerequisiteIds = prerequisiteIds(current);

        for (String id : visited) {
            if (prerequisiteIds.contains(id)) {
                return true;
            }
        }

        List<WorkContinuation> parents = current.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuation parent : parents) {
                if (hasCycle(parent, visited)) {
                    return true;
                }
            }
        }

        // Backtracks, so siblings sharing an ancestor are not reported as a cycle.
        visited.removeAll(current.getIds());
        return false;
    }


    /**
     * A helper to return all the {@code prerequisiteIds} of a {@link WorkContinuation}.  The
     * {@code prerequisiteIds} of a {@link WorkContinuation} are the {@code ids} of prerequisite
     * {@link d_2}s that we need before we can run this
     * {@link WorkContinuation}.  In other words, the ids of its direct parents.  We need this
     * information for cycle detection.
     *
     * @param workContinuation The {@link WorkContinuation} whose prerequisite ids we need
     * @return The prerequisite ids involved in this {@link WorkContinuation}
     */
    public static Set<String> prerequisiteIds(WorkContinuation workContinuation) {
        Set<String> ids = new HashSet<>();
        List<WorkContinuation> parents = workContinuation.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuation parent : parents) {
                ids.addAll(parent.getIds());
            }
        }
        return ids;
    }

    @NonNull
    @Override
    public Operation enqueue() {
        // enqueued changes only through markEnqueued, so a second call before that submits another
        // runnable.
        if (!enqueued) {
            EnqueueRunnable runnable = new EnqueueRunnable(this);
            workManager.getTaskExecutor().execute(runnable);
            // Kept so later calls return the same operation.
            operation = runnable.getOperation();
        } else {
            Logger.get().log(TAG,
                    String.format("Already enqueued work ids (%s)", TextUtils.join(", ", ids)));
        }
        return operation;
    }

    public ExistingWorkPolicy getPolicy() {
        return policy;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public List<WorkContinuation> getParents() {
        return parents;
    }

    @NonNull
    public List<? extends d_2> getWork() {
        return work;
    }

    @NonNull
    public WorkManagerImpl getWorkManager() {
        return workManager;
    }

    public boolean hasCycles() {
        // Starts with an empty path so the walk begins at this node.
        return hasCycle(this, new HashSet<String>());
    }

    public boolean isEnqueued() {
        return enqueued;
    }

    public void markEnqueued() {
        enqueued = true;
    }
}
