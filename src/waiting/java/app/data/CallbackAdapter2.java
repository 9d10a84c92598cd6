/*
 * Bundles many small callbacks into one class: each constructor stores a kind tag plus two
 * captured objects, target and argument, and the interface method the caller later invokes casts
 * those objects back to the types that kind expects. The callbacks bind and run SQL statements,
 * check whether stored events exist for a context, route presenter responses to views, copy remote
 * config values into the app, complete a task source, forward player events to listeners and
 * record the outcome of a remote config fetch. Methods that switch on kind pick their branch from
 * the value the constructor set, and every method assumes the instance was built by the
 * constructor whose objects match its casts. The fields are final, so each instance serves one
 * callback for its whole life.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import analytics.PlaybackListener;
import arch.Mapper;
import async.Launcher;
import cai.CaiCreationPresenter;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.lorberio.lib.cai.CAIException;
import com.lorberio.lib.cai.api.CAICreationResponseV2;
import com.lorberio.lib.dalralix.RaldaFenException;
import com.lorberio.lorberioCapture.LorberioCaptureApp;
import config.RemoteConfig;
import diagnostics.Diagnostics;
import encoding.PayloadEncoding;
import events.ResultConsumer;
import feed.FeedPresenter;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import logging.Logger;
import app.contactform.RaldaFenPresenter;
import persistence.LocalEventStore;
import playback.PlaybackSettings;
import playback.PlaybackState;
import prefs.PreferenceStorage;
import repository.Repository;
import repository.RepositoryJob;
import result.OperationResult;
import scope.Scopes;
import selection.TrackSelections;
import session.EmitterCallback;
import session.SessionController;
import sqlite.CompiledStatement;
import sqlite.SqlDatabase;
import stream.SubscriptionSource;
import stream.ValueEmitter;
import transport.EventContext;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class CallbackAdapter2 implements Mapper,
        LocalEventStore.Operation,
        com.google.android.exoplayer2.util.d_2.a_2,
        Continuation, ResultConsumer,
        OnCompleteListener,
        SubscriptionSource {

    /**
     * Branch selector read by apply, accept and e; each constructor writes its own value, and
     * subscribe, onComplete, then and completeWith read the objects without checking it.
     */
    public final int kind;
    /**
     * First captured object, usually the receiver of the work (a view, store, controller or
     * handler); its real type depends on the constructor used.
     */
    public final Object target;
    /**
     * Second captured object, usually the data or collaborator the work needs; cast back in the
     * method matching the constructor.
     */
    public final Object argument;

    /**
     * Built by the SessionController and UUID constructor; starts a RepositoryJob for that UUID on
     * the repository's background dispatcher, with an EmitterCallback wrapping the emitter so the
     * job's results reach the subscriber.
     */
    @Override
    public void subscribe(ValueEmitter emitter) {
        SessionController controller = (SessionController) target;
        UUID uuid = (UUID) argument;

        // Each check throws with the given name when the captured object is null, before any field
        // is read.
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Intrinsics.checkNotNullParameter(uuid, "$it");

        Repository repository = controller.repository;
        EmitterCallback callback = new EmitterCallback(emitter);
        // Fails fast with a NullPointerException if the controller has no repository, before its
        // dispatchers are dereferenced.
        Objects.requireNonNull(repository);
        Launcher.launch(Scopes.of(repository.dispatchers.background()), null, null,
                new RepositoryJob(repository, callback, uuid, null), 3, null);
    }

    /**
     * Kind 0 binds pending SQL arguments and passes the compiled statement to a mapper; every
     * other kind is treated as the store and context pair and yields a Boolean telling whether any
     * event row exists.
     */
    @Override
    public Object apply(Object value) {
        int i = 0;
        switch (kind) {
            case 0: {
                StatementHelper.PendingStatement pending = (StatementHelper.PendingStatement) target;
                Mapper function = (Mapper) argument;
                CompiledStatement compiled = ((SqlDatabase) value).compileStatement(pending.sql);
                // Holds the 1-based bind position, one ahead of the 0-based list index i.
                int index;
                // bind positions are 1-based
                for (; i < pending.bindArgs.size(); i = index) {
                    // For bindArgs [5L, "a"] the loop makes bindLong(1, 5) then bindString(2,
                    // "a"); an argument of a type not tested below, such as an Integer, gets no
                    // bind call for its position.
                    index = i + 1;
                    Object arg = pending.bindArgs.get(i);
                    if (arg == null) {
                        compiled.bindNull(index);
                    } else if (arg instanceof Long) {
                        compiled.bindLong(index, (Long) arg);
                    } else if (arg instanceof Double) {
                        compiled.bindDouble(index, (Double) arg);
                    } else if (arg instanceof String) {
                        compiled.bindString(index, (String) arg);
                    } else if (arg instanceof byte[]) {
                        compiled.bindBlob(index, (byte[]) arg);
                    }
                }
                // The mapper sees the statement only after all arguments are bound, and its return
                // value becomes the result of apply.
                return function.apply(compiled);
            }
            // A context with no stored id yields false without a query; otherwise one row is
            // probed for that id.
            default: {
                LocalEventStore store = (LocalEventStore) target;
                EventContext context = (EventContext) argument;
                SQLiteDatabase db = (SQLiteDatabase) value;
                PayloadEncoding encoding = LocalEventStore.ENCODING;
                Long contextId = store.getContextId(db, context);
                boolean hasEvents;
                if (contextId == null) {
                    hasEvents = false;
                } else {
                    SQLiteDatabase sQLiteDatabase = store.getDatabase();
                    // LIMIT 1 stops the scan at the first match, since only existence matters.
                    String query = "SELECT 1 FROM events WHERE context_id = ? LIMIT 1";
                    String[] args = {contextId.toString()};
                    Cursor rawQuery = sQLiteDatabase.rawQuery(query, args);
                    try {
                        // moveToNext returns true only when the query produced at least one row.
                        hasEvents = rawQuery.moveToNext();
                    } finally {
                        // The cursor is closed in finally so it is released even when moveToNext
                        // throws.
                        rawQuery.close();
                    }
                }
                return Boolean.valueOf(hasEvents);
            }
        }
    }

    /**
     * Routes a presenter response Pair to its view: kind 10 handles a creation response, kind 12 a
     * form submission, and any other kind a feed list; every branch hides progress first.
     */
    @Override
    public void accept(Object value) {
        switch (kind) {
            case 10: {
                CaiCreationPresenter.View view = (CaiCreationPresenter.View) target;
                CaiCreationPresenter presenter = (CaiCreationPresenter) argument;
                Pair response = (Pair) value;
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                view.hideProgress();
                // The Pair holds the created object first and an exception second; a non-null
                // first element means success.
                CAICreationResponseV2 creation = (CAICreationResponseV2) response.getFirst();
                Unit result;
                if (creation == null) {
                    result = null;
                } else {
                    view.showResponse(creation);
                    result = Unit.INSTANCE;
                }
                // Error path: status 413 shows the payload message, 412 the precondition message,
                // and anything else, including a null exception or null status, the generic error;
                // the view is finished only on this path.
                if (result == null) {
                    CAIException caiEx = (CAIException) response.getSecond();
                    Integer status = caiEx != null ? caiEx.statusCode : null;
                    if (status != null
                            && status.intValue() == 413) {
                        view.showPayloadTooLarge();
                    } else if (status != null
                            && status.intValue() == 412) {
                        view.showPreconditionFailed();
                    } else
                        view.showError();

                    view.finish();
                }
                return;
            }
            case 12: {
                RaldaFenPresenter.View view = (RaldaFenPresenter.View) target;
                RaldaFenPresenter presenter = (RaldaFenPresenter) argument;
                Pair response = (Pair) value;
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                view.hideProgress();
                // Only the exception in the second slot is read here; when it is null the
                // submission counts as a success.
                RaldaFenException raldaFenException = (RaldaFenException) response.getSecond();
                Unit result = null;
                if (raldaFenException != null) {
                    Integer errorCode = raldaFenException.statusCode;
                    // Status mapping: 409 shows a conflict; 500, 400 to 402 and 404 to 422 show a
                    // request error; 403 depends on the message; anything else, for example 429 or
                    // a null code, shows the generic error.
                    if (errorCode != null && errorCode == 409) {
                        view.showConflict();
                    } else if ((errorCode != null && errorCode == 500)
                            || (errorCode != null && new IntRange(400, 402).contains(errorCode))
                            || (errorCode != null && new IntRange(404, 422).contains(errorCode))) {
                        view.showRequestError();
                    } else if (errorCode != null && errorCode == 403) {
                        // An exact message match turns a 403 into the generic error; any other 403
                        // message is shown as a request error.
                        if (Intrinsics.areEqual(raldaFenException.getMessage(), "Metadata missing in db")) {
                            view.showGenericError();
                        } else {
                            view.showRequestError();
                        }
                    } else
                        view.showGenericError();

                    result = Unit.INSTANCE;
                }
                // result stays null only when no exception was present, so success is shown only
                // then.
                if (result == null)
                    view.showSuccess();

                return;
            }
            // Feed branch: an exception shows an error and skips the list; otherwise the first
            // element must be a non-null List, and checkNotNull throws when it is null.
            default: {
                FeedPresenter.View view = (FeedPresenter.View) target;
                FeedPresenter presenter = (FeedPresenter) argument;
                Pair response = (Pair) value;
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                view.hideProgress();
                RaldaFenException raldaFenException = (RaldaFenException) response.getSecond();
                Unit result = null;
                if (raldaFenException != null) {
                    view.showError();
                    result = Unit.INSTANCE;
                }
                if (result == null) {
                    Object feeds = response.getFirst();
                    Intrinsics.checkNotNull(feeds);
                    view.setList((List) feeds);
                }
                return;
            }
        }
    }

    /**
     * Runs when the remote config task finishes, whether it succeeded or not, copying the current
     * values into the app fields and saving the policy version to preferences.
     */
    @Override
    public void onComplete(Task task) {
        LorberioCaptureApp app = (LorberioCaptureApp) target;
        RemoteConfig remoteConfig = (RemoteConfig) argument;
        int launchCount = LorberioCaptureApp.launchCount;
        Intrinsics.checkNotNullParameter(app, "this$0");
        Intrinsics.checkNotNullParameter(remoteConfig, "$remoteConfig");
        app.videoSnapshotsEnabled = remoteConfig.getBoolean("video_snapshots_enabled");
        // getLong is narrowed to int, so a value outside the int range keeps only its low 32 bits.
        app.privacyPolicyVersion = (int) remoteConfig.getLong("privacy_policy_version");
        PreferenceStorage preferences = PreferenceStorage.INSTANCE;
        String key = "privacy_policy_version";
        Intrinsics.checkNotNullParameter(app, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        // only store the version when none has been stored yet
        if (!preferences.getSharedPreferences(app).contains(key)) {
            preferences.putInt(app, key, app.privacyPolicyVersion);
        }
    }

    /**
     * A non-null exception fails the task; otherwise the captured result completes it, and a task
     * source accepts only one of these outcomes.
     */
    public void completeWith(Exception e) {
        TaskCompletionSource source = (TaskCompletionSource) target;
        OperationResult result = (OperationResult) argument;
        Logger logger = Diagnostics.logger;
        if (e != null) {
            source.setException(e);
        } else {
            source.setResult(result);
        }
    }

    /**
     * Forwards a player event to the listener passed as value: kind 2 hands the state's track
     * groups and the captured selections to the value object, and kinds 3 to 6 and the default (7)
     * call onMetadata, onCues, onNameChanged, onFormatEvent and onVolumeChanged.
     */
    @Override
    public void e(Object value) {
        switch (kind) {
            case 2: {
                PlaybackState state = (PlaybackState) target;
                TrackSelections selections = (TrackSelections) argument;
                ((com.google.android.exoplayer2.q_2.c_2) value).l(state.trackGroups, selections);
                return;
            }
            case 3: {
                PlaybackListener.EventInfo eventInfo = (PlaybackListener.EventInfo) target;
                Metadata metadata = (Metadata) argument;
                ((PlaybackListener) value).onMetadata();
                return;
            }
            case 4: {
                PlaybackListener.EventInfo eventInfo = (PlaybackListener.EventInfo) target;
                List cues = (List) argument;
                ((PlaybackListener) value).onCues();
                return;
            }
            case 5: {
                PlaybackListener.EventInfo eventInfo = (PlaybackListener.EventInfo) target;
                String name = (String) argument;
                ((PlaybackListener) value).onNameChanged();
                return;
            }
            case 6: {
                PlaybackListener.EventInfo eventInfo = (PlaybackListener.EventInfo) target;
                com.google.android.exoplayer2.n_2 format = (com.google.android.exoplayer2.n_2) argument;
                ((PlaybackListener) value).onFormatEvent();
                return;
            }
            default: {
                PlaybackListener.EventInfo eventInfo = (PlaybackListener.EventInfo) target;
                PlaybackSettings settings = (PlaybackSettings) argument;
                ((PlaybackListener) value).onVolumeChanged();
                return;
            }
        }
    }

    /**
     * Records the fetch outcome in the handler's stored metadata: success writes status -1 with
     * the time from the captured date, a throttling exception writes 2, any other exception writes
     * 1, and a failure with no exception writes nothing; the task is returned unchanged so later
     * continuations see it.
     */
    @Override
    public Object then(Task task) {
        com.google.firebase.remoteconfig.internal.a_2 handler = (com.google.firebase.remoteconfig.internal.a_2) target;
        Date date = (Date) argument;
        int[] backoffDurations = com.google.firebase.remoteconfig.internal.a_2.j;
        Objects.requireNonNull(handler);
        if (task.isSuccessful()) {
            com.google.firebase.remoteconfig.internal.b_2 metadata = handler.g;
            Object lock = metadata.b;
            // Edits go through the metadata's own lock object so they do not interleave with other
            // writers that hold that lock; apply persists them asynchronously.
            synchronized (lock) {
                metadata.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
            }
        } else {
            Exception exception = task.getException();
            if (exception != null) {
                if (exception instanceof FirebaseRemoteConfigFetchThrottledException) {
                    com.google.firebase.remoteconfig.internal.b_2 metadata = handler.g;
                    Object lock = metadata.b;
                    synchronized (lock) {
                        metadata.a.edit().putInt("last_fetch_status", 2).apply();
                    }
                } else {
                    com.google.firebase.remoteconfig.internal.b_2 metadata = handler.g;
                    Object lock = metadata.b;
                    synchronized (lock) {
                        metadata.a.edit().putInt("last_fetch_status", 1).apply();
                    }
                }
            }
        }
        return task;
    }

    /**
     * Each constructor sets kind for the method that will read the pair: 9 for then, 11 for
     * onComplete, 10, 12 and 13 for accept, 1 for apply, 14 for subscribe, 2 to 7 for e and 8 for
     * completeWith.
     */
    public CallbackAdapter2(com.google.firebase.remoteconfig.internal.a_2 handler, Date date) {
        kind = 9;
        this.target = handler;
        this.argument = date;
    }
    public CallbackAdapter2(LorberioCaptureApp app, RemoteConfig remoteConfig) {
        kind = 11;
        this.target = app;
        this.argument = remoteConfig;
    }
    public CallbackAdapter2(RaldaFenPresenter.View view, RaldaFenPresenter presenter) {
        kind = 12;
        this.target = view;
        this.argument = presenter;
    }
    public CallbackAdapter2(FeedPresenter.View view, FeedPresenter presenter) {
        kind = 13;
        this.target = view;
        this.argument = presenter;
    }
    public CallbackAdapter2(CaiCreationPresenter.View view, CaiCreationPresenter presenter) {
        kind = 10;
        this.target = view;
        this.argument = presenter;
    }
    /**
     * Kind 1 has no case of its own in apply, so it reaches that method's default branch.
     */
    public CallbackAdapter2(LocalEventStore store, EventContext context) {
        kind = 1;
        this.target = store;
        this.argument = context;
    }
    public CallbackAdapter2(SessionController controller, UUID uuid) {
        kind = 14;
        this.target = controller;
        this.argument = uuid;
    }
    public CallbackAdapter2(PlaybackState state, TrackSelections selections) {
        kind = 2;
        this.target = state;
        this.argument = selections;
    }
    public CallbackAdapter2(PlaybackListener.EventInfo eventInfo, Metadata metadata) {
        kind = 3;
        this.target = eventInfo;
        this.argument = metadata;
    }
    public CallbackAdapter2(PlaybackListener.EventInfo eventInfo, com.google.android.exoplayer2.n_2 format) {
        kind = 6;
        this.target = eventInfo;
        this.argument = format;
    }
    public CallbackAdapter2(PlaybackListener.EventInfo eventInfo, String name) {
        kind = 5;
        this.target = eventInfo;
        this.argument = name;
    }
    public CallbackAdapter2(PlaybackListener.EventInfo eventInfo, List cues) {
        kind = 4;
        this.target = eventInfo;
        this.argument = cues;
    }
    public CallbackAdapter2(PlaybackListener.EventInfo eventInfo, PlaybackSettings settings) {
        kind = 7;
        this.target = eventInfo;
        this.argument = settings;
    }
    public CallbackAdapter2(TaskCompletionSource source, OperationResult result) {
        kind = 8;
        this.target = source;
        this.argument = result;
    }

}
