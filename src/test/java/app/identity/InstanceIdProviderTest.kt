/*
 * Checks that the instance id is a canonical UUID and that it survives both repeated reads and a
 * restart of the data stores.
 */
package app.identity

import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.restartDataStores
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class InstanceIdProviderTest {
    private val app get() = RuntimeEnvironment.getApplication()


    @Test
    fun instanceIdIsStableAcrossReadsAndRestarts() {
        val id = InstanceIdProvider.getOrCreateInstanceId(app)
        // Parsing the id and printing it back must give the same text, so the id is in UUID's
        // canonical lower-case form; an id that is not a UUID throws.
        assertEquals(id, UUID.fromString(id).toString())
        assertEquals(id, InstanceIdProvider.getOrCreateInstanceId(app))
        restartDataStores()
        assertEquals(id, InstanceIdProvider.getOrCreateInstanceId(app))
    }
}
