package app.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.google.android.exoplayer2.PlaybackException;
import com.lorberio.lib.cai.CAIException;
import com.lorberio.lib.cai.api.CAICreationRequest;
import com.lorberio.lib.cai.api.CAICreationResponse;
import com.lorberio.lib.dalralix.RaldaFenException;
import com.lorberio.lib.dalralix.api.SubmissionDetails;
import com.lorberio.lorberioCapture.LorberioCaptureApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import http.FileRequestBody;

/**
 * Each constructor fixes one kind and the types held in first and second. Calling a method meant
 * for another kind fails with ClassCastException on the casts.
 */
public final class CallbackAdapter implements arch.Function, sync.SynchronizationGuard.CriticalSection, persistence.SQLiteEventStore.Function, com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent, com.google.android.exoplayer2.util.ListenerSet.Event, inject.Deferred.DeferredHandler, rx.Consumer, single.SingleOnSubscribe, tasks.OnCompleteListener, androidx.lifecycle.Observer {
    public final Object first;
    public final Object second;
    public final int kind;

    public CallbackAdapter(inject.Deferred.DeferredHandler first, inject.Deferred.DeferredHandler second) {
        this.kind = 10;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(LorberioCaptureApp first, remoteconfig.RemoteConfig second) {
        this.kind = 13;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(app.contactform.RaldaFenPresenter first, common.JpegMarker second) {
        this.kind = 15;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(scheduling.Uploader first, transport.TransportContext second) {
        this.kind = 1;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(creation.CreationController.CreationView first, creation.CreationController second) {
        this.kind = 11;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(creation.CreationController first, CAICreationRequest second) {
        this.kind = 12;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(persistence.SQLiteEventStore first, transport.TransportContext second) {
        this.kind = 2;
        this.first = first;
        this.second = second;
    }

    /**
     * In this constructor the String goes into first and the presenter into second, and the kind
     * 16 branch of subscribe reads them that way.
     */
    public CallbackAdapter(app.snapshot.SnapshotPresenter second, String first) {
        this.kind = 16;
        this.second = second;
        this.first = first;
    }

    public CallbackAdapter(analytics.AnalyticsCollector first, com.google.android.exoplayer2.q_2 second) {
        this.kind = 3;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(analytics.AnalyticsListener.EventTime first, PlaybackException second) {
        this.kind = 4;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(analytics.AnalyticsListener.EventTime first, com.google.android.exoplayer2.q_2.b_2 second) {
        this.kind = 8;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(analytics.AnalyticsListener.EventTime first, Exception second) {
        this.kind = 7;
        this.first = first;
        this.second = second;
    }

    /**
     * As with kind 16, the String is stored in first and the event time in second.
     */
    public CallbackAdapter(analytics.AnalyticsListener.EventTime second, String first) {
        this.kind = 6;
        this.second = second;
        this.first = first;
    }

    public CallbackAdapter(analytics.AnalyticsListener.EventTime first, video.VideoSize second) {
        this.kind = 5;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(analytics.AnalyticsListener.EventTime first, v4.DecoderCounters second) {
        this.kind = 9;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(snapshot.SnapshotManager first, app.media2.ComplianceDao second) {
        this.kind = 14;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object transform(Object db) {
        // Any kind other than 0 loads one batch of events for the context in second, store first.
        switch (this.kind) {
            case 0:
                ((sqlite.Database) db).execSQL((String)first, (Object[]) second);
                return null;
            default:
                persistence.SQLiteEventStore store = (persistence.SQLiteEventStore)first;
                transport.TransportContext context = (transport.TransportContext)second;

                SQLiteDatabase database = (SQLiteDatabase)db;
                encoding.Encoding defaultEncoding = persistence.SQLiteEventStore.DEFAULT_ENCODING;
                Objects.requireNonNull(store);
                ArrayList events = new ArrayList();
                Long contextId = store.getTransportContextId(database, context);
                // With no stored id for the context, events stays empty. The metadata query still
                // runs as "event_id IN ()", which SQLite accepts and which matches no rows.
                if (contextId != null) {
                    // The LIMIT is the configured batch size passed as text.
                    persistence.SQLiteEventStore.tryWithCursor(database.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, (String)null, (String)null, (String)null, String.valueOf(store.config.getLoadBatchSize())), new loading.EventsLoader(store, events, context));
                }

                HashMap metadataByEvent = new HashMap();
                StringBuilder selection = new StringBuilder("event_id IN (");

                int i;
                // Ids are joined with commas and no trailing comma. For example, ids 4, 7 and 9
                // give "event_id IN (4,7,9)".
                for(i = 0; i < events.size(); ++i) {
                    selection.append(((persistence.PersistedEvent)events.get(i)).getId());
                    if (i < events.size() - 1) {
                        selection.append(',');
                    }
                }
                selection.append(')');
                persistence.SQLiteEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), (String[])null, (String)null, (String)null, (String)null), new metadata.MetadataLoader(metadataByEvent));
                // Events that have metadata are replaced in place through iterator.set, so list
                // order is kept. Events without metadata are left unchanged.
                ListIterator iterator = events.listIterator();
                while(iterator.hasNext()) {
                    persistence.PersistedEvent persisted = (persistence.PersistedEvent)iterator.next();
                    if (metadataByEvent.containsKey(persisted.getId())) {
                        transport.EventInternal.Builder builder = persisted.getEvent().toBuilder();
                        Iterator metadataIterator = ((Set)metadataByEvent.get(persisted.getId())).iterator();

                        while(metadataIterator.hasNext()) {
                            persistence.SQLiteEventStore.Metadata entry = (persistence.SQLiteEventStore.Metadata)metadataIterator.next();
                            builder.addMetadata(entry.key, entry.value);
                        }

                        long id = persisted.getId();
                        transport.TransportContext eventContext = persisted.getTransportContext();
                        transport.EventInternal event = builder.build();
                        // The rebuilt event keeps the same id and transport context and adds only
                        // the metadata.
                        iterator.set(new persistence.StoredEvent(id, eventContext, event));
                    }
                }
                return events;
        }
    }

    @Override
    public Object handleResponse() {
        scheduling.Uploader uploader = (scheduling.Uploader)this.first;
        transport.TransportContext context = (transport.TransportContext)this.second;
        return uploader.eventStore.loadBatch(context);
    }

    /**
     * Each branch wraps the emitter in a callback and launches work on the manager's scheduler
     * dispatcher. The emitter is signalled later from that work, not before subscribe returns.
     */
    @Override
    public void subscribe(single.SingleEmitter it) {
        switch (this.kind) {
            case 12:
                creation.CreationController controller = (creation.CreationController)this.first;
                CAICreationRequest request = (CAICreationRequest)this.second;
                checks.Intrinsics.checkNotNullParameter(controller, "this$0");
                checks.Intrinsics.checkNotNullParameter(request, "$request");

                cai.acquisition.CAIAcquisitionManager acquisitionManager = controller.provider;
                creation.CreationCallbackV2 creationCallback = new creation.CreationCallbackV2(it);
                Objects.requireNonNull(acquisitionManager);

                coroutines.CoroutineBuilders.launchDefault(scopes.CoroutineScopes.create(acquisitionManager.scheduler.dispatcher()), null, null, new cai.acquisition.CreateLocalAssetCoroutine(acquisitionManager, creationCallback, request, null), 3, null);
                break;
            case 15:
                app.contactform.RaldaFenPresenter presenter = (app.contactform.RaldaFenPresenter)this.first;
                common.JpegMarker marker = (common.JpegMarker)this.second;
                checks.Intrinsics.checkNotNullParameter(presenter, "this$0");
                checks.Intrinsics.checkNotNullParameter(marker, "$it");

                raldafen.RaldaFenManager manager = presenter.analyticsTracker;
                File file = (File)marker.first;
                SubmissionDetails details = (SubmissionDetails)marker.second;
                app.contactform.ContinuationCallback continuation = new app.contactform.ContinuationCallback(it);
                Objects.requireNonNull(manager);
                checks.Intrinsics.checkNotNullParameter(file, "file");
                checks.Intrinsics.checkNotNullParameter(details, "details");

                // Consent is checked first, so a submission lacking both consent and partners
                // fails with code 1, not code 2.
                RaldaFenException exception = null;

                // Submitting needs the user's consent and at least one partner
                if (!details.getUserConsented()) {
                    exception = new RaldaFenException("Consent error", 1);

                } else {
                    List<UUID> partnerIDs = details.getPartnerIds();
                    checks.Intrinsics.checkNotNull(partnerIDs);
                    if (partnerIDs.isEmpty()) {
                        exception = new RaldaFenException("Partner ID error", 2);
                    }
                }

                if (exception != null) {
                    // On a failed check nothing is uploaded.
                    continuation.onFailure(exception);

                } else {
                    String ext = files.FileUtils.getExtension(file);
                    Locale locale = Locale.ROOT;
                    checks.Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                    // Lowercasing with Locale.ROOT makes "JPG" become "jpg" whatever the device
                    // locale is, so the MIME lookup sees one spelling.
                    String mimeType = app.media.MimeTypesKt.mimeTypeFor(ext.toLowerCase(locale));
                    String fileName = file.getName();
                    FileRequestBody body = new FileRequestBody(http.MediaType.parse(mimeType), file);
                    // The upload sends the file under the form field "file", with its own file
                    // name.
                    http.MultipartBody.Part multipartBody = http.MultipartBody.Part.createFormData("file", fileName, body);

                    coroutines.CoroutineBuilders.launchDefault(scopes.CoroutineScopes.create(manager.scheduler.dispatcher()), null, null, new raldafen.SubmitMediaContinuation(manager, continuation, details, multipartBody, null), 3, null);
                }
                break;
            default: // case 16:
                app.snapshot.SnapshotPresenter snapshotPresenter = (app.snapshot.SnapshotPresenter)this.second;
                String contentHash = (String)this.first;
                checks.Intrinsics.checkNotNullParameter(snapshotPresenter, "this$0");
                checks.Intrinsics.checkNotNullParameter(contentHash, "$contentHash");

                snapshot.SnapshotManager fetcher = snapshotPresenter.fetcher;
                app.snapshot.FetchResponseCallback fetchCallback = new app.snapshot.FetchResponseCallback(it);
                Objects.requireNonNull(fetcher);
                coroutines.CoroutineBuilders.launchDefault(scopes.CoroutineScopes.create(fetcher.scheduler.dispatcher()), null, null, new snapshots.FetchByHashCoroutine(fetcher, fetchCallback, contentHash, null), 3, null);
                break;
        }
    }

    @Override
    public void accept(Object result) {
        creation.CreationController.CreationView view = (creation.CreationController.CreationView)this.first;
        creation.CreationController controller = (creation.CreationController)this.second;
        common.JpegMarker outcome = (common.JpegMarker)result;
        checks.Intrinsics.checkNotNullParameter(view, "$view");
        checks.Intrinsics.checkNotNullParameter(controller, "this$0");

        view.onFinish();
        common.Unit done = null;
        CAICreationResponse response = (CAICreationResponse)outcome.first;
        if (response != null) {
            view.onCreated(response);
            done = common.Unit.INSTANCE;
        }
        if (done == null) {
            CAIException error = (CAIException)outcome.second;
            Integer code = error != null ? error.code : null;
            // The null check must come first because comparing the Integer with 413 unboxes it.
            if (code != null && code == 413) {
                view.onCancel();
            } else {
                view.onRetry();
            }
            view.onLoading();
        }
    }

    @Override
    public void onComplete(tasks.Task task) {
        LorberioCaptureApp app = (LorberioCaptureApp)this.first;
        remoteconfig.RemoteConfig remoteConfig = (remoteconfig.RemoteConfig)this.second;
        int zero = LorberioCaptureApp.ZERO;
        checks.Intrinsics.checkNotNullParameter(app, "this$0");
        checks.Intrinsics.checkNotNullParameter(remoteConfig, "$remoteConfig");
        // The fields change only when the fetch succeeded. On failure they keep their earlier
        // values.
        if (task.isSuccessful()) {
            app.initialized = remoteConfig.getBoolean("video_snapshots_enabled");
            // The long is narrowed to int, which keeps only its low 32 bits.
            app.startupPhase = (int)remoteConfig.getLong("privacy_policy_version");
        }
    }

    @Override
    public void onChanged(Object records) {
        snapshot.SnapshotManager snapshotManager = (snapshot.SnapshotManager)this.first;
        app.media2.ComplianceDao complianceDao = (app.media2.ComplianceDao)this.second;
        List list = (List)records;

        checks.Intrinsics.checkNotNullParameter(snapshotManager, "$snapshotManager");
        checks.Intrinsics.stringPlus("UncheckedSnapshot list changed ", Integer.valueOf(list.size()));
        ArrayList snapshotIds = new ArrayList(collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            String snapshotId = ((entries.ComplianceRecord)iterator.next()).snapshotId;
            // A record with a null snapshotId throws here, and no ownership request is made for
            // the list.
            checks.Intrinsics.checkNotNull(snapshotId);
            snapshotIds.add(snapshotId);
        }
        // An empty list sends no ownership request.
        if (!snapshotIds.isEmpty()) {
            snapshotManager.retrieveOwnershipList((List)snapshotIds, new app.gallery.OwnershipCallback(complianceDao));
        }
    }

    @Override
    public void invoke(Object listener) {
        analytics.AnalyticsListener.EventTime eventTime;
        // Each kind forwards one listener callback. Any kind not listed, such as 9, takes the
        // decoder-enabled branch.
        switch (this.kind) {
            case 4:
                eventTime = (analytics.AnalyticsListener.EventTime)this.first;
                PlaybackException playbackError = (PlaybackException)this.second;
                ((analytics.AnalyticsListener)listener).onPlayerError();
                break;
            case 5:
                eventTime = (analytics.AnalyticsListener.EventTime)this.first;
                video.VideoSize videoSize = (video.VideoSize)this.second;
                analytics.AnalyticsListener sizeListener = (analytics.AnalyticsListener)listener;
                // For a size change, two callbacks fire in this order.
                sizeListener.onVideoSizeChanged();
                int width = videoSize.width;
                sizeListener.onVideoSizeUpdated();
                break;
            case 6:
                eventTime = (analytics.AnalyticsListener.EventTime)this.second;
                String decoderName = (String)this.first;
                ((analytics.AnalyticsListener)listener).onDecoderReleased();
                break;
            case 7:
                eventTime = (analytics.AnalyticsListener.EventTime)this.first;
                Exception codecError = (Exception)this.second;
                ((analytics.AnalyticsListener)listener).onCodecError();
                break;
            case 8:
                eventTime = (analytics.AnalyticsListener.EventTime)this.first;
                com.google.android.exoplayer2.q_2.b_2 playerInfo = (com.google.android.exoplayer2.q_2.b_2)this.second;
                ((analytics.AnalyticsListener)listener).onPlayerInfoChanged();
                break;
            default:
                eventTime = (analytics.AnalyticsListener.EventTime)this.first;
                v4.DecoderCounters counters = (v4.DecoderCounters)this.second;
                ((analytics.AnalyticsListener)listener).onDecoderEnabled();
                break;
        }
    }

    @Override
    public void handle(inject.Provider it) {
        inject.Deferred.DeferredHandler primary = (inject.Deferred.DeferredHandler)this.first;
        inject.Deferred.DeferredHandler secondary = (inject.Deferred.DeferredHandler)this.second;
        inject.Deferred.DeferredHandler noopHandler = components.OptionalProvider.NOOP_HANDLER;
        // primary runs before secondary. If primary throws, secondary is not called.
        primary.handle(it);
        secondary.handle(it);
    }

    @Override
    public void invoke(Object listener, com.google.android.exoplayer2.util.FlagSet flags) {
        analytics.AnalyticsCollector collector = (analytics.AnalyticsCollector)this.first;
        com.google.android.exoplayer2.q_2 player = (com.google.android.exoplayer2.q_2)this.second;
        analytics.AnalyticsListener analyticsListener = (analytics.AnalyticsListener)listener;
        SparseArray<analytics.AnalyticsListener.EventTime> eventTimes = collector.eventTimes;
        SparseArray eventTimesByFlag = new SparseArray(flags.size());
        // Every flag in the set needs an event time in collector.eventTimes, or requireNonNull
        // throws.
        for(int i = 0; i < flags.size(); ++i) {
            com.google.android.exoplayer2.util.Assertions.checkIndex(i, 0, flags.size());
            int flag = flags.flags.keyAt(i);
            analytics.AnalyticsListener.EventTime eventTime = eventTimes.get(flag);
            Objects.requireNonNull(eventTime);
            eventTimesByFlag.append(flag, eventTime);
        }
        analyticsListener.onEvents();
    }
}
