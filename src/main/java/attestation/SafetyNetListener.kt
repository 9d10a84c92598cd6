/*
 * Receives the outcome of each attestation from SafetyNetClient.
 */
package attestation

/**
 * Outcome of one SafetyNet attestation: the signed JWS statement, or a failure.
 */
interface SafetyNetListener {
    fun safetyNetSuccess(jws: String)
    fun safetyNetFailure()
}
