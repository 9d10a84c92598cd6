/*
 * Storage contract whose countByHash drives isAlreadyProcessed: any count above zero marks the
 * item as processed.
 */
package records;

import entities.ReactiveFile;

/**
 * Content hashes of reactively processed files in reactiveFiles (implemented by ReactiveFileStore).
 */
public interface ReactiveFileDao {
	void insert(ReactiveFile reactiveFile);

	int countByHash(String contentHash);
}
