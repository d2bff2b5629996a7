/*
 * Stores a reference to any entity in two columns, a class name and a numeric id, and returns a
 * lazily loading proxy on read. On write, the entity is first imported through one persistence
 * service, and the imported object's class name and key are stored. On read, ReflectUtils builds a
 * proxy whose callback fetches the entity through the other service on the first method call.
 * After that, every call is forwarded to the loaded object. Both services are static and shared by
 * every use of this type.
 */
package com.bt.platform.services.utils.hibernate;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntitySupport;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.utils.reflect.MethodCallback;
import com.bt.platform.utils.reflect.MethodProxy;
import com.bt.platform.utils.reflect.ReflectUtils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * 
 * User type for custom delayed loading of Entity Proxy instance. The value type
 * of this property should represent valid Entity Object otherwise
 * ClassCastException will be thrown
 * 
 */
public class EntityType implements UserType {

	/**
	 * Used by every LazyLoadMethodCallback to fetch entities.
	 */
	private static PersistenceService persistenceService = new HibernateDelegator();
	/**
	 * Created with the true flag; used only in nullSafeSet.
	 */
	private static PersistenceService persistenceServiceAutoClose = new HibernateDelegator(true);

	@Override
	public int[] sqlTypes() {
		// Column order is names[0] for the class name and names[1] for the id; nullSafeSet writes
		// them at index and index + 1.
		return new int[] { Types.VARCHAR, Types.NUMERIC };
	}

	@Override
	public Class returnedClass() {
		return Entity.class;
	}

	@Override
	public boolean equals(Object x, Object y) {

		if (x == null && y == null) {
			return true;
		}
		if (x != null && x.equals(y)) {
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
		String entityClassName = rs.getString(names[0]);
		long objectId = rs.getLong(names[1]);
		// A null class name or a zero id means no reference; getLong reads SQL NULL as 0.
		if (entityClassName != null && objectId != 0) {
			try {
				// No database access happens here; the entity is fetched only when a method is
				// first called on the proxy.
				return ReflectUtils.newProxyInstance(Class.forName(entityClassName), new LazyLoadMethodCallback(
						entityClassName, objectId));
			} catch (Exception e) {
				throw new HibernateException("Unable to create entity proxy", e);
			}
		} else {
			return null;
		}
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		EntitySupport entity = (EntitySupport) value;
		if (entity == null) {
			st.setString(index, null);
			// A null reference writes a null class name and -1, which reads back as null because
			// the class name is null.
			st.setLong(index + 1, -1l);
		} else {

			try {
				// The imported object's key must be a non-null Long, or the cast and unboxing
				// fail.
				entity = (EntitySupport) persistenceServiceAutoClose.importEntity(entity);
				long objectId = (Long) entity.getEntityKey();
				// This name must be loadable by Class.forName when the row is read back.
				st.setString(index, entity.getClass().getName());
				st.setLong(index + 1, objectId);
			} catch (ServiceException e) {
				throw new HibernateException("Unable to persist request payload", e);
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

	static class LazyLoadMethodCallback implements MethodCallback {
		private String entityClassName;
		private long objectId;
		private Object loadedObject;

		LazyLoadMethodCallback(String entityClassName, long objectId) {
			this.entityClassName = entityClassName;
			this.objectId = objectId;
		}

		@Override
		public Object invoke(Object obj, MethodProxy methodProxy, Object[] params) throws Throwable {
			// Double-checked loading: the first call fetches inside the lock, and later calls
			// reuse the result.
			if (loadedObject == null) {
				synchronized (this) {
					if (loadedObject == null) {
						// A null result leaves the field null, so the next call fetches again.
						loadedObject = persistenceService.fetchEntity(entityClassName, Long.valueOf(objectId));
					}
				}
			}
			// The proxy argument is ignored; the method runs reflectively on the loaded entity
			// with the same parameters.
			return methodProxy.getMethod().invoke(loadedObject, params);
		}

	}
}
