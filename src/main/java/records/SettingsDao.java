/*
 * Storage contract for settings rows keyed by name: whole records go in, and the name alone finds
 * or removes one.
 */
package records;

import entities.SettingsRecord;

/**
 * Named values in settingsRecords (implemented by SettingsStore).
 */
public interface SettingsDao {
	void insert(SettingsRecord settingsRecord);

	void update(SettingsRecord settingsRecord);

	void deleteByName(String name);

	void clear();

	SettingsRecord findByName(String name);
}
