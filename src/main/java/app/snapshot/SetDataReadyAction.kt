/*
 * Pushes the selection onto shareEvents, then sets the fragment's qrRequested flag.
 */
package app.snapshot

class SetDataReadyAction(private val fragment: SnapshotFragment) : () -> Unit {
    override fun invoke() = with(fragment) {
        shareEvents.onNext(selection)
        qrRequested = true
    }
}
