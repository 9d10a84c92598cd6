/*
 * Pushes the selection onto shareEvents, then sets the fragment's watermarked flag.
 */
package app.snapshot

class SetWaitingAction(private val fragment: SnapshotFragment) : () -> Unit {
    override fun invoke() = with(fragment) {
        shareEvents.onNext(selection)
        watermarked = true
    }
}
