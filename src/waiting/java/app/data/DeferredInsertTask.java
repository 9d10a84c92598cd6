/*
 * Handles the result of one upload attempt for a transport context. A transient error marks the
 * events failed and schedules the context again with the attempt count raised. Any other status
 * marks them sent, stores the backend's requested wait on OK, and then reschedules at attempt 1 if
 * events are still pending. The five constructor values are held as Object and cast back in each
 * method, while transform reads the same fields as the arguments of a database update (table,
 * conflict algorithm, values, where clause, args).
 */
package app.data;

import android.content.ContentValues;

import java.util.Objects;

public final class DeferredInsertTask implements arch.Function, sync.SynchronizationGuard.CriticalSection {
        public final Object context;
        public final Object scheduler;
        /**
         * Attempt number of the upload being handled; a transient error reschedules with attempt +
         * 1.
         */
        public final int attempt;
        public final Object events;
        public final Object response;

    public DeferredInsertTask(scheduling.Uploader scheduler, com.google.android.datatransport.runtime.backends.BackendResponse response, Iterable itrbl,
                       transport.TransportContext context, int attempt) {
        this.scheduler = scheduler;
        this.response = response;
        this.events = itrbl;
        this.context = context;
        this.attempt = attempt;
    }
    @Override
    public Object transform(Object db){
        String table = (String)scheduler;
        int conflictAlgorithm = attempt;
        ContentValues values = (ContentValues) events;
        String whereClause = (String)response;
        Object[] whereArgs = (Object[]) context;
        return ((sqlite.Database) db).update(table, conflictAlgorithm, values, whereClause, whereArgs);
    }
    @Override
    public Object handleResponse() {
        scheduling.Uploader scheduler = (scheduling.Uploader) this.scheduler;
        com.google.android.datatransport.runtime.backends.BackendResponse response = (com.google.android.datatransport.runtime.backends.BackendResponse) this.response;
        Iterable events = (Iterable) this.events;
        transport.TransportContext context = (transport.TransportContext) this.context;
        int attempt = this.attempt;
        Objects.requireNonNull(scheduler);
        if (response.getStatus() == com.google.android.datatransport.runtime.backends.BackendResponse.Status.TRANSIENT_ERROR) {
            scheduler.eventStore.recordFailure(events);
            scheduler.workScheduler.schedule(context, attempt + 1);
        } else {
            // Every non-transient status, not only OK, marks the events as sent.
            scheduler.eventStore.recordSuccess(events);
            if (response.getStatus() == com.google.android.datatransport.runtime.backends.BackendResponse.Status.OK) {
                persistence.EventStore store = scheduler.eventStore;
                long now = scheduler.clock.getTime();
                // The next allowed call is stored as an absolute time, e.g. now 1,000,000 ms plus
                // a 60,000 ms wait gives 1,060,000.
                store.recordNextCallTime(context, response.getNextRequestWaitMillis() + now);
            }

            if (scheduler.eventStore.hasPendingEventsFor(context)) {
                // Events still queued restart the count at attempt 1.
                scheduler.workScheduler.schedule(context, 1, true);
            }
        }
        // The critical section has no result to return.
        return null;
    }
}
