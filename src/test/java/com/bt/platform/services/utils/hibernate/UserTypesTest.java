/*
 * Stores and loads the nested Attachment class through HibernateDelegator to exercise two user
 * types. The first is an Entity-typed property that comes back as the owning ExternalSystemMessage
 * with the same object id, or null when none was set. The second is FileBlobType, which writes a
 * BLOB column's bytes into a file under the static directory that aBlobIsReadIntoItsFile sets.
 * After each test, both tables are emptied so rows and the fixed id 4711 do not clash.
 */
package com.bt.platform.services.utils.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.persistence.SQLQueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.transport.ExternalSystemMessage;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Hibernate user types of the platform on the tests' mapping hibernate/Attachment.hbm.xml.
 */
public class UserTypesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final HibernateDelegator service = new HibernateDelegator(true);

	@After
	public void cleanUp() throws Exception
	{
		// Both tables are cleared: the owner stored with an attachment is itself a row of
		// ExternalSystemMessage.
		service.executeUpdate("delete from " + Attachment.class.getName(), null);
		service.executeUpdate("delete from " + ExternalSystemMessage.class.getName(), null);
	}

	@Test
	public void anEntityPropertyIsStoredByClassAndIdAndLoadedLazily() throws Exception
	{
		ExternalSystemMessage owner = new ExternalSystemMessage();
		owner.setProcessInstanceId("p-1");
		owner.setWorkflowState(new WorkflowStateC("Failed"));
		Attachment attachment = new Attachment();
		attachment.owner = owner;
		// createEntity returns the stored object, whose objectId is then filled in.
		long id = ((Attachment) service.createEntity((Object) attachment)).objectId;
		// An attachment with no owner, to check that a null entity property loads as null.
		Attachment empty = (Attachment) service.createEntity((Object) new Attachment());

		Attachment loaded = (Attachment) service.fetchEntity(Attachment.class.getName(), id);
		assertEquals("p-1", ((ExternalSystemMessage) loaded.owner).getProcessInstanceId());
		// The loaded owner has the same object id as the one saved with it.
		assertEquals(owner.getObjectId(), loaded.owner.getObjectId());
		assertNull(((Attachment) service.fetchEntity(Attachment.class.getName(), empty.objectId)).owner);
	}

	@Test
	public void aBlobIsReadIntoItsFile() throws Exception
	{
		// Must be set before the fetch, because getFileName reads this static field while the row
		// is being read.
		FileBlobType.directory = folder.getRoot();
		Map<String, Object> params = new HashMap<String, Object>();
		// Parameters are keyed by the position of each ? as a string, "1" and "2".
		params.put("1", 4711L);
		params.put("2", "content".getBytes("UTF-8"));
		service.executeUpdate(new SQLQueryC("insert into ATTACHMENT (OBJECTID, FILEDATA) values (?, ?)", params));

		Attachment loaded = (Attachment) service.fetchEntity(Attachment.class.getName(), 4711L);
		// The bytes inserted with plain SQL now sit in the file that loading created.
		assertEquals("content", new String(Files.readAllBytes(loaded.file.toPath()), "UTF-8"));
	}

	/**
	 * A mapped object with an entity property and a file property.
	 */
	public static class Attachment
	{
		long objectId;
		Entity owner;
		File file;
	}

	/**
	 * The application's file BLOB type: the files go into a directory the test chooses.
	 */
	public static class FileBlobType extends BinaryBlobType
	{
		/**
		 * Static and shared by every instance, so one test's setting holds for all later loads.
		 */
		static File directory;

		protected String getFileName(ResultSet rs, String[] names, Object owner)
		{
			// For a column name N and a directory D, this gives D/blobs/N, with the platform
			// separator turned into '/'.
			return new File(directory, "blobs/" + names[0]).getPath().replace(File.separatorChar, '/');
		}

		protected String getBlobColumnName(ResultSet rs, String[] names, Object owner)
		{
			// The BLOB is read from the first column the mapping passes in.
			return names[0];
		}
	}
}
