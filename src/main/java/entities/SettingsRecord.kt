/*
 * A key and its value as PreferenceStore reads and writes them; id starts at 0.
 */
package entities

/**
 * One row of `settingsRecords`: a named value of the SDK key/value store. The value is changed in
 * place and written back with an update.
 */
class SettingsRecord(
    @JvmField var name: String?,
    @JvmField var value: String?
) {
    @JvmField
    var id: Long = 0
}
