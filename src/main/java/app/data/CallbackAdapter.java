/*
 * Holds two captured objects and a kind tag, and answers four callback interfaces, each of which
 * casts the objects back to the types its constructor supplied. subscribe branches on kind: 12
 * starts local CAI asset creation, 15 validates a submission and uploads its file as multipart
 * form data, and every other kind fetches a snapshot by content hash. Each of these three branches
 * wraps the Rx emitter in a callback, so results reach subscribers. accept reports a creation
 * result to the view, onComplete copies remote config values into app fields after a successful
 * fetch, and onChanged turns compliance records into content hashes for an ownership request.
 */
package app.data;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorberio.lib.cai.CAIException;
import com.lorberio.lib.cai.api.CAICreationRequest;
import com.lorberio.lib.cai.api.CAICreationResponseV2;
import com.lorberio.lib.dalralix.RaldaFenException;
import com.lorberio.lib.dalralix.api.SubmissionDetails;
import com.lorberio.lorberioCapture.LorberioCaptureApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class CallbackAdapter implements io.reactivex.functions.Consumer, io.reactivex.ObservableOnSubscribe, com.google.android.gms.tasks.OnCompleteListener<Boolean>, androidx.lifecycle.Observer {
    /**
     * First captured value; its type depends on the constructor, and each callback method casts it
     * to the type it expects, so calling a method meant for another kind throws
     * ClassCastException.
     */
    public final Object first;
    public final Object second;
    /**
     * Set by each constructor to a value from 11 to 16; only subscribe branches on it, while
     * accept, onComplete and onChanged read first and second without checking it.
     */
    public final int kind;

    public CallbackAdapter(LorberioCaptureApp first, FirebaseRemoteConfig second) {
        this.kind = 13;
        this.first = first;
        this.second = second;
    }

    public CallbackAdapter(app.contactform.RaldaFenPresenter first, Pair second) {
        this.kind = 15;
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

    /**
     * Argument order is reversed compared with the other constructors: the presenter goes to
     * second and the content hash to first, which is how the default branch of subscribe reads
     * them.
     */
    public CallbackAdapter(app.snapshot.SnapshotPresenter second, String first) {
        this.kind = 16;
        this.second = second;
        this.first = first;
    }

    public CallbackAdapter(snapshot.SnapshotManager first, app.media2.ComplianceDao second) {
        this.kind = 14;
        this.first = first;
        this.second = second;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter it) {
        switch (this.kind) {
            case 12:
                creation.CreationController controller = (creation.CreationController)this.first;
                CAICreationRequest request = (CAICreationRequest)this.second;
                // Both captured values are checked before any work starts, so a null aborts with
                // an exception before creation begins.
                Intrinsics.checkNotNullParameter(controller, "this$0");
                Intrinsics.checkNotNullParameter(request, "$request");

                cai.acquisition.CAIAcquisitionManager acquisitionManager = controller.getProvider();
                creation.CreationCallbackV2 creationCallback = new creation.CreationCallbackV2(it);
                // A null provider throws here, after the callback exists but before
                // createCAIAssetLocal runs.
                Objects.requireNonNull(acquisitionManager);

                // Results flow back through creationCallback, which wraps the emitter.
                cai.acquisition.CreateLocalAssetCoroutineKt.createCAIAssetLocal(acquisitionManager, creationCallback, request);
                break;
            case 15:
                app.contactform.RaldaFenPresenter presenter = (app.contactform.RaldaFenPresenter)this.first;
                Pair submission = (Pair)this.second;
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(submission, "$it");

                raldafen.RaldaFenManager manager = presenter.getRaldaFenManager();
                File file = (File)submission.getFirst();
                SubmissionDetails details = (SubmissionDetails)submission.getSecond();
                app.contactform.ContinuationCallback continuation = new app.contactform.ContinuationCallback(it);
                Objects.requireNonNull(manager);
                Intrinsics.checkNotNullParameter(file, "file");
                Intrinsics.checkNotNullParameter(details, "details");

                // Consent is checked first, so a submission with no consent and no partners
                // reports code 1, not 2.
                RaldaFenException exception = null;

                // Submitting needs the user's consent and at least one partner
                if (!details.getUserConsented()) {
                    exception = new RaldaFenException("Consent error", 1);

                } else {
                    List<UUID> partnerIDs = details.getPartnerIds();
                    // A null partner list throws here instead of being reported as code 2.
                    Intrinsics.checkNotNull(partnerIDs);
                    if (partnerIDs.isEmpty()) {
                        exception = new RaldaFenException("Partner ID error", 2);
                    }
                }

                if (exception != null) {
                    // Validation failures go through the same continuation as upload results, and
                    // the file is never read or sent.
                    continuation.onFailure(exception);

                } else {
                    String ext = kotlin.io.FilesKt.getExtension(file);
                    // Locale.ROOT keeps lowercasing independent of the device language, e.g.
                    // extension "JPG" becomes "jpg" before the MIME lookup.
                    Locale locale = Locale.ROOT;
                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                    String mimeType = app.media.MimeTypesKt.mimeTypeFor(ext.toLowerCase(locale));
                    String fileName = file.getName();
                    RequestBody body = RequestBody.create(MediaType.parse(mimeType), file);
                    // The part is sent under form field "file" and keeps the file's own name, e.g.
                    // photo.JPG.
                    MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("file", fileName, body);

                    raldafen.SubmitMediaContinuationKt.submitMedia(manager, continuation, details, multipartBody);
                }
                break;
            // Reached for kind 16 and for any other kind not matched above.
            default: // case 16:
                app.snapshot.SnapshotPresenter snapshotPresenter = (app.snapshot.SnapshotPresenter)this.second;
                String contentHash = (String)this.first;
                Intrinsics.checkNotNullParameter(snapshotPresenter, "this$0");
                Intrinsics.checkNotNullParameter(contentHash, "$contentHash");

                snapshot.SnapshotManager fetcher = snapshotPresenter.getFetcher();
                app.snapshot.FetchResponseCallback fetchCallback = new app.snapshot.FetchResponseCallback(it);
                Objects.requireNonNull(fetcher);
                fetcher.fetchSnapshot(contentHash, fetchCallback);
                break;
        }
    }

    @Override
    public void accept(Object result) {
        creation.CreationController.CreationView view = (creation.CreationController.CreationView)this.first;
        creation.CreationController controller = (creation.CreationController)this.second;
        Pair outcome = (Pair)result;
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(controller, "this$0");

        view.onFinish();
        // done stays null only when there is no response, which selects the error path below.
        kotlin.Unit done = null;
        CAICreationResponseV2 response = (CAICreationResponseV2)outcome.getFirst();
        if (response != null) {
            view.onCreatedV2(response);
            done = kotlin.Unit.INSTANCE;
        }
        if (done == null) {
            CAIException error = (CAIException)outcome.getSecond();
            Integer code = error != null ? error.getCode() : null;
            // Error code 413 cancels; any other code, or a null error, asks for a retry.
            if (code != null && code == 413) {
                view.onCancel();
            } else {
                view.onRetry();
            }
            // onLoading follows both cancel and retry, but never a successful response.
            view.onLoading();
        }
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        LorberioCaptureApp app = (LorberioCaptureApp)this.first;
        FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig)this.second;
        Intrinsics.checkNotNullParameter(app, "this$0");
        Intrinsics.checkNotNullParameter(remoteConfig, "$remoteConfig");
        // On a failed fetch both fields keep their previous values.
        if (task.isSuccessful()) {
            app.videoSnapshotsEnabled = remoteConfig.getBoolean("video_snapshots_enabled");
            // The long is narrowed to int, so values outside int range wrap.
            app.privacyPolicyVersion = (int)remoteConfig.getLong("privacy_policy_version");
        }
    }

    @Override
    public void onChanged(Object records) {
        snapshot.SnapshotManager snapshotManager = (snapshot.SnapshotManager)this.first;
        app.media2.ComplianceDao complianceDao = (app.media2.ComplianceDao)this.second;
        List list = (List)records;

        Intrinsics.checkNotNullParameter(snapshotManager, "$snapshotManager");
        // collectionSizeOrDefault uses list.size() for a collection, so the list is presized to
        // the record count; 10 applies only to non-collection iterables.
        ArrayList contentHashes = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            // The ownership request takes content hashes (rows from observeUnpermitted may have no
            // snapshot id).
            String contentHash = ((com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord)iterator.next()).getContentHash();
            // A record with a null contentHash throws here, and no ownership request is made for
            // the list.
            Intrinsics.checkNotNull(contentHash);
            contentHashes.add(contentHash);
        }
        // An empty record list makes no ownership request.
        if (!contentHashes.isEmpty()) {
            // OwnershipCallback is handed the DAO captured at construction.
            snapshotManager.retrieveOwnershipList((List)contentHashes, new app.gallery.OwnershipCallback(complianceDao));
        }
    }

}
