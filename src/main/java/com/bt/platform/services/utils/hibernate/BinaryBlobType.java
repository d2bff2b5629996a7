/*
 * Maps a File property to a BLOB column, with the file path supplied by subclasses. On read, the
 * path comes from the result set, and the BLOB content is written to that path only when no file
 * exists there yet. On write, the file's bytes are streamed into an Oracle temporary BLOB that is
 * bound to the statement. deepCopy, assemble and replace pass the same File reference straight
 * through.
 */
package com.bt.platform.services.utils.hibernate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.BLOB;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * 
 * Binary BLOB type to be used with hibernate
 * 
 * Hibernate mapping example: <property name="description"
 * type="com.example.hibernate.FileBlobType">
 * <column name="blob_file_url" length="1024" /> <column
 * name="blob_data" /> </property>
 * 
 */
public abstract class BinaryBlobType implements UserType {
	/**
	 * Buffer size for copying the file into the BLOB in nullSafeSet.
	 */
	private static final int DEFAULT_SIZE = 32 * 1024; // 32 KB

	@Override
	public int[] sqlTypes() {
		// Declares only the BLOB column; subclasses locate both columns through names.
		return new int[] { Types.BLOB };
	}

	@Override
	public Class returnedClass() {
		return File.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		File f1 = (File) x;
		File f2 = (File) y;
		if (f1 == null && f2 == null) {
			return true;
		}
		// Compares absolute paths, so a relative and an absolute path to the same location match;
		// paths that differ only by ".." segments compare unequal.
		if (f1 != null && f2 != null && f1.getAbsoluteFile().equals(f2.getAbsoluteFile())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode(Object o) throws HibernateException {
		return o.hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		// Subclasses must return a non-null path, since lastIndexOf is called on it.
		String fileUrl = getFileName(rs, names, owner);

		String dirPath = fileUrl;
		// Example: "/data/blobs/a.bin" gives dirPath "/data/blobs".
		int index = fileUrl.lastIndexOf("/");
		if (index > -1) {
			dirPath = fileUrl.substring(0, index);
		}

		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IllegalArgumentException("Unable to create directories: " + dirPath);
		}

		File file = new File(fileUrl);
		// The BLOB column is fetched only when no file exists at the path; an existing file is
		// returned as it is.
		if (!file.exists()) {
			Blob blob = rs.getBlob(getBlobColumnName(rs, names, owner));
			// A null BLOB creates no file, yet a File for the non-existent path is still returned.
			if (blob != null) {
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					// BLOB positions start at 1; the whole content is read into one array, and the
					// length is cast to int.
					bos.write(blob.getBytes(1, (int) blob.length()));
					bos.flush();
				} catch (IOException e) {
					throw new SQLException("Unable to write BLOB content to file");
				} finally {
					try {
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return file;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.BLOB);
			return;
		}
		// Needs a connection from the Oracle driver; the temporary BLOB lasts for the session.
		BLOB blob = BLOB.createTemporary(st.getConnection(), false, BLOB.DURATION_SESSION);
		File file = (File) value;
		byte[] buf = new byte[DEFAULT_SIZE];
		int bytesRead = -1;
		BufferedInputStream bis = null;
		OutputStream os = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			os = blob.getBinaryOutputStream();
			// Copies in 32 KB chunks, so the file is never held whole in memory.
			while ((bytesRead = bis.read(buf)) != -1) {
				os.write(buf, 0, bytesRead);
			}
			os.flush();
			// Bound only after the whole file is copied and flushed.
			st.setBlob(index, blob);
		} catch (IOException e) {
			throw new SQLException("Unable to read the file from BLOB:" + file.getAbsolutePath());
		} finally {
			try {
				os.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object deepCopy(Object value) {
		return value;
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object o) throws HibernateException {
		return (Serializable) o;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}

	protected abstract String getFileName(ResultSet rs, String[] names, Object owner) throws SQLException;

	protected abstract String getBlobColumnName(ResultSet rs, String[] names, Object owner) throws SQLException;
}
