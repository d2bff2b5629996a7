/*
 * Implements the OrientDB record conflict strategy registered under the name "version". When an
 * update arrives with a version that does not match the stored one, it logs the mismatch and loads
 * the stored record. It then merges the incoming content into the stored record, raises the
 * database version counter to the higher of the two, and returns the merged bytes for storage.
 */
package com.bt.platform.services.persistence.graph.record.conflict;

import com.bt.platform.utils.logger.Logger;
import com.orientechnologies.orient.core.conflict.ORecordConflictStrategy;
import com.orientechnologies.orient.core.id.ORecordId;
import com.orientechnologies.orient.core.record.impl.ODocument;
import com.orientechnologies.orient.core.storage.OStorage;
import com.orientechnologies.orient.core.version.ORecordVersion;

public class OVersionRecordConflictStrategyImpl implements ORecordConflictStrategy{

	private static Logger logger = Logger.getLogger(OVersionRecordConflictStrategyImpl.class);

	/**
	 * Registered name.
	 */
	public static final String NAME = "version";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public byte[] onUpdate(final OStorage iStorage, final byte iRecordType, final ORecordId rid,
									final ORecordVersion iRecordVersion, final byte[] iRecordContent, final ORecordVersion iDatabaseVersion) {
			logger.warn("Version mismatch for rid "+rid +" iRecordVersion " + iRecordVersion + " iDatabaseVersion "+iDatabaseVersion);
			// Merging starts from the record currently in the database, so the conflicting update
			// is folded into it rather than discarded.
			final ODocument storedRecord = rid.getRecord();
			logger.debug("storedRecord " + storedRecord);
			final ODocument newRecord = new ODocument().fromStream(iRecordContent);
			logger.debug("new Record " + newRecord);
			// Update-only mode is off and multi-value fields are merged item by item.
			storedRecord.merge(newRecord, false, true);
			// This changes the passed-in database version in place. For example, record 5 against
			// database 7 keeps 7, and record 9 against database 7 becomes 9.
			iDatabaseVersion.setCounter(Math.max(iDatabaseVersion.getCounter(), iRecordVersion.getCounter()));
			return storedRecord.toStream();
	}
}
