/*
 * Backed by a PublishSubject: items submitted while nobody subscribes are lost, and a subscriber
 * sees only later items.
 */
package upload

import io.reactivex.subjects.PublishSubject

/**
 * A relay of items to upload: whoever subscribes to relay gets each submitted item.
 */
class UploadQueue<T : Any> {

    val relay: PublishSubject<T> = PublishSubject.create()

    fun submit(item: T) = relay.onNext(item)
}
