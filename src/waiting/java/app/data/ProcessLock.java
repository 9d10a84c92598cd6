/*
 * Holds two untyped slots, lockFile and lockChannel, whose meaning depends on the constructor that
 * filled them; each method casts them back to the types it needs. Uses include a cross-process
 * file lock taken by acquire and freed by release, a provider that combines a context and settings
 * into a BackendFactory, removing a finished task source from a registry, creating a marker file,
 * a name-to-function registry filled by registerBundle and read by resolve, and cancelling a
 * pending session task. A method gives meaningful results only on an instance built by the
 * constructor that stores the types it casts to.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import backend.BackendFactory;
import backend.BackendSettings;
import checks.Checks;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import inject.InstanceProvider;
import interpreter.Environment;
import registry.TaskRegistry;
import remote.RemoteSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.ReferenceQueue;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import runtime.DefaultFunctions;
import runtime.Expression;
import runtime.ExtendedFunctions;
import runtime.FunctionCall;
import runtime.FunctionGroup;
import runtime.PreferenceStore;
import runtime.PrimaryFunctions;
import runtime.SecondaryFunctions;
import runtime.ServiceBridge;
import runtime.SupplementalFunctions;

import tracking.Flags;
import tracking.SessionTask;
import tracking.SessionTracker;

public class ProcessLock implements InstanceProvider, OnCompleteListener {
    /**
     * Second slot: the file lock, a settings provider, a task registry, a preference store, a
     * fallback function group or a session tracker, depending on the constructor.
     */
    public Object lockChannel;
    /**
     * First slot: the file channel, a context provider, a task source, a marker name, the function
     * map or a pending session task, depending on the constructor.
     */
    public Object lockFile;

    /**
     * Asks both providers on every call, so each call builds a new BackendFactory from the context
     * and settings they return at that moment.
     */
    @Override
    public Object get() {
        Context context = (Context) ((InstanceProvider) lockFile).get();
        Object settings = ((InstanceProvider) lockChannel).get();
        return new BackendFactory(context, (BackendSettings) settings);
    }

    /**
     * Drops both references; get, release and the other methods then have nothing to work on.
     */
    public void clear() {
        lockFile = null;
        lockChannel = null;
    }

    public ProcessLock(InstanceProvider contextProvider, InstanceProvider settingsProvider) {
        lockFile = contextProvider;
        lockChannel = settingsProvider;
    }

    /**
     * Used by acquire: lockFile keeps the open channel and lockChannel the lock taken on it, both
     * needed by release.
     */
    public ProcessLock(FileChannel channelInstance, FileLock channelLock) {
        this.lockFile = channelInstance;
        this.lockChannel = channelLock;
    }

    /**
     * Removes the captured task source from the registry's pending set once its task finishes,
     * whatever the outcome.
     */
    @Override
    public void onComplete(Task task) {
        ((TaskRegistry) lockChannel).pendingTasks.remove((TaskCompletionSource) lockFile);
    }

    /**
     * Builds the marker path from the preference store's directory and the name held in lockFile;
     * the file is not touched here.
     */
    public File getMarkerFile() {
        PreferenceStore preferenceStore = (PreferenceStore) lockChannel;
        return new File(preferenceStore.getDirectory(), (String) lockFile);
    }

    /**
     * Creates the marker file on the FS. If a marker file already exists on the FS, then this
     * function might not do anything.
     *
     * @return true if the marker file is successfully created
     */
    public boolean createMarkerFile() {
        try {
            // createNewFile returns false when the file already exists, so an existing marker
            // gives false rather than an exception.
            return this.getMarkerFile().createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + (String) lockFile, e);
            return false;
        }
    }

    /**
     * Opens and locks the named file in the app's files directory; returns null when that fails.
     */
    public static ProcessLock acquire(Context context, String fileName) {
        // Both start null so the error path releases and closes only what was actually opened.
        FileChannel channelInstance = null;
        FileLock channelLock = null;

        try {
            File file = new File(context.getFilesDir(), fileName);
            channelInstance = (new RandomAccessFile(file, "rw")).getChannel();
            // lock() blocks until no other process holds a lock on the file; it throws
            // OverlappingFileLockException when this process already holds one on it.
            channelLock = channelInstance.lock();
            return new ProcessLock(channelInstance, channelLock);
        } catch (IOException | OverlappingFileLockException | Error e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            // The lock is released before its channel is closed, and failures during this cleanup
            // are swallowed so the original error stays the one logged.
            if (channelLock != null) {
                try {
                    channelLock.release();
                } catch (IOException ignored) {
                }
            }
            if (channelInstance != null) {
                try {
                    channelInstance.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Reached only after a failure; callers get null and continue without the lock.
        return null;
    }

    public void release() {
        // If releasing the lock throws, the close on the next line is skipped and the channel
        // stays open.
        try {
            ((FileLock) lockChannel).release();
            ((FileChannel) lockFile).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }

    }

    public void registerBundle(FunctionGroup bundle) {
        // Keys each function by the decimal string of its s value; a later bundle with the same
        // key replaces the earlier entry.
        for (com.google.android.gms.internal.measurement.b_2 n : bundle.functions) {
            final String key = Integer.toString(n.s);
            ((Map) lockFile).put(key, bundle);
        }
    }

    /**
     * Non-call expressions pass through unchanged; a call goes to the group registered under its
     * name, or to the fallback group in lockChannel when no entry exists.
     */
    public Expression resolve(Environment conditionSatisfier, Expression expression) {
        Checks.verify(conditionSatisfier);
        if (expression instanceof FunctionCall) {
            FunctionCall conditionExpression = (FunctionCall) expression;
            final ArrayList<Expression> parameters = conditionExpression.arguments;
            return ((Map) lockFile).containsKey(conditionExpression.name) ?
                    ((FunctionGroup) ((Map) lockFile).get(conditionExpression.name)).evaluate(conditionExpression.name, conditionSatisfier, parameters) :
                    ((DefaultFunctions) lockChannel).evaluate(conditionExpression.name, conditionSatisfier, parameters);
        }
        return expression;
    }

    /**
     * Must run on the tracker's expected thread; cancels the pending task if one was stored, then
     * clears the active flag when the session flag is enabled.
     */
    public void unregister() {
        ((SessionTracker) lockChannel).checkThread();
        SessionTask pending = (SessionTask) lockFile;
        if (pending != null) {
            ((SessionTracker) lockChannel).handler.removeCallbacks(pending);
        }

        if (((SessionTracker) lockChannel).host.config.isEnabled((String) null, Flags.SESSION_FLAG)) {
            ((SessionTracker) lockChannel).host.getState().activeFlag.set(false);
        }

    }

    public ProcessLock(TileOverlayOptions options) {
        lockChannel = options;
        lockFile = options.s;
    }
    public ProcessLock(PlayerView first, PlayerView second) {
        lockFile = first;
        lockChannel = second;
    }
    public ProcessLock(Database db) {
        // Identity-based set, so two equal but distinct objects are kept as separate entries.
        lockFile = Collections.newSetFromMap(new IdentityHashMap<>());
        lockChannel = db;
    }
    public ProcessLock(TaskRegistry registry, TaskCompletionSource source) {
        lockChannel = registry;
        lockFile = source;
    }
    public ProcessLock(String markerType, PreferenceStore preferenceStore) {
        lockFile = markerType;
        lockChannel = preferenceStore;
    }
    public ProcessLock(RemoteSource source) {
        lockChannel = Collections.synchronizedMap(new HashMap<>());
        lockFile = source;
    }
    public ProcessLock(AppMeasurementDynamiteService service, ServiceBridge bridge) {
        lockChannel = service;
        lockFile = bridge;
    }
    public ProcessLock(String markerType) {
        // Splits at the first colon only: "a:b:c" gives lockFile "a" and lockChannel "b:c";
        // without a colon lockFile is "" and lockChannel holds the whole string.
        int splitPoint = markerType.indexOf(':');
        if (splitPoint >= 0) {
            lockFile = markerType.substring(0, splitPoint);
            lockChannel = markerType.substring(splitPoint + 1);
        } else {
            lockFile = "";
            lockChannel = markerType;
        }
    }
    public ProcessLock(SessionTracker tracker) {
        lockChannel = tracker;
    }
    public ProcessLock(int value) {
        switch (value) {
            case 6:
                // The map has to exist before registerBundle runs; the seven bundles are
                // registered in this order, so later ones win on duplicate keys, and
                // DefaultFunctions(1) answers names none of them registers.
                lockFile = new HashMap<String, FunctionGroup>();
                lockChannel = new DefaultFunctions(1);
                registerBundle(new PrimaryFunctions(0));
                registerBundle(new SecondaryFunctions(0));
                registerBundle(new DefaultFunctions(0));
                registerBundle(new ExtendedFunctions());
                registerBundle(new PrimaryFunctions(1));
                registerBundle(new SecondaryFunctions(1));
                registerBundle(new SupplementalFunctions());
                break;
            case 7:
                // Initial capacity 16, load factor 0.75 and concurrency level 10, paired with a
                // reference queue.
                lockFile = new ConcurrentHashMap<>(16, 0.75f, 10);
                lockChannel = new ReferenceQueue<>();
                break;
            case 4:
                // The DataOutputStream writes into this 512-byte starting buffer, which grows as
                // needed; a value other than 4, 6 or 7 leaves both slots null.
                lockFile = new ByteArrayOutputStream(512);
                lockChannel = new DataOutputStream((ByteArrayOutputStream) lockFile);
                break;
        }
    }

}
