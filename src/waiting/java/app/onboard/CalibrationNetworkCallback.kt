package app.onboard

import com.lorberio.lib.calibrations.CalibrationException
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import lh.a_2
import lh.b_2
import retrofit2.o_2

class CalibrationNetworkCallback(
    private val callback: CalibrationCallback
) : b_2<JSendResponse<Void?>> {

    /**
     * Reports the throwable as the cause, with no status code, since no response was received.
     */
    override fun a(call: a_2<JSendResponse<Void?>>, t: Throwable) {
        callback.onFailure(CalibrationException("Calibration Network failure", t))
    }

    override fun b(call: a_2<JSendResponse<Void?>>, response: o_2<JSendResponse<Void?>>) {
        when {
            Results.isSuccess(response) -> callback.onSuccess(null)
            // A 401 gets its own message so callers can tell an expired token apart. Every other
            // non-success status carries its code in the generic exception.
            response.a.u == 401 -> {
                callback.onFailure(
                    CalibrationException(
                        "Auth token expired",
                        response.a.u
                    )
                )
            }
            else -> {
                callback.onFailure(
                    CalibrationException(
                        "An error occurred during calibration",
                        response.a.u
                    )
                )
            }
        }
    }
}
