/*
 * Invoking it pushes the fragment's current selection onto shareEvents, which starts a share.
 */
package app.snapshot

class NotifyStateAction(private val fragment: SnapshotFragment) : () -> Unit {
    override fun invoke() = with(fragment) {
        shareEvents.onNext(selection)
    }
}
