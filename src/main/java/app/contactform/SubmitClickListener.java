/*
 * Handles taps in the contact form dialog. The submit action saves or clears the prefill values,
 * copies the recorded file to cache, and queues that file with the form's details for upload. It
 * reads and writes the owner dialog's fields directly, so the dialog's binding, record, contact
 * values and relay must all be set before a submit tap.
 */
package app.contactform;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorberio.lib.dalralix.api.SubmissionDetails;

import app.media3.FileUtilsKt;
import app.databinding.ContactFormBinding;
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord;
import kotlin.Pair;
import java.io.File;
import java.util.Collections;
import java.util.Objects;
import preferences.Preferences;
import upload.UploadQueue;

/**
 * Runs one of two actions chosen by caseIndex: 0 saves or clears prefill and queues the upload,
 * any other value dismisses the owner.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ContactFormDialog owner;

    @Override
    public void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                ContactFormDialog frag = owner;
                // Persist or clear prefill based on checkbox
                ContactFormBinding binding = frag.binding;
                Objects.requireNonNull(binding);
                // Unchecked clears all three prefill keys in one batched edit. Checked logs an
                // analytics event and writes each key with a separate call.
                if (!binding.checkPrefill.isChecked()) {
                    Preferences.store.prefs(frag.requireContext())
                            .edit()
                            .remove("contact_method")
                            .remove("contact_name")
                            .remove("contact_persist")
                            .apply();
                } else {
                    FirebaseAnalytics.getInstance(frag.requireContext()).logEvent("mp_prefill_selected", null);
                    Preferences store = Preferences.store;
                    store.putBoolean(frag.requireContext(), "contact_persist", true);
                    store.putString(frag.requireContext(), "contact_name", frag.contactName);
                    store.putString(frag.requireContext(), "contact_method", frag.contactMethod);
                }

                // Prepare a temp file for upload
                ComplianceRecord rec = frag.contactEntity;
                // The record, its path and its content hash must all be set, or the tap throws a
                // NullPointerException before the copy or the upload submission.
                Objects.requireNonNull(rec);
                String path = rec.getPath();
                Objects.requireNonNull(path);
                String contentHash = Objects.requireNonNull(rec.getContentHash());

                Pair<File, Boolean> fileInfo = FileUtilsKt.copyUriToCache(frag.requireContext(), path, contentHash);
                // copyUriToCache returns the file and a flag, stored as ownsTempFile. Both stay on
                // the dialog after this tap returns.
                frag.tempFile = fileInfo.getFirst();
                frag.ownsTempFile = fileInfo.getSecond();

                UploadQueue<Pair<File, SubmissionDetails>> queue = frag.submitRelay;
                File file = frag.tempFile;
                Objects.requireNonNull(file);
                SubmissionDetails details = new SubmissionDetails();
                details.setName(frag.contactName);
                details.setContact(frag.contactMethod);
                details.setDetails(frag.contactDetails);
                // Consent is always set to true here, and the partner list holds exactly one id,
                // taken from raldaFenDetails.
                details.setUserConsented(true);
                details.setPartnerIds(Collections.singletonList(frag.raldaFenDetails.getId()));
                queue.submit(new Pair<>(file, details));
                return;
            }
            case 1:
            // Any caseIndex other than 0 just dismisses the dialog.
            default: {
                ContactFormDialog frag = owner;
                frag.dismiss();
            }
        }
    }

    public SubmitClickListener(ContactFormDialog owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }
}
