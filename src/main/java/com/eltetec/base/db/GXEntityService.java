/*
 * Maps annotated Java beans onto SQLite tables and runs insert, update, delete, lookup, count, sum
 * and paged queries on them, plus table-level GXUI calls that work with raw ContentValues and
 * JSON. The first time an entity class is used, discover reads its Entity, UserAware, Id,
 * CompositeId and Column annotations into an EntityProfile, which is then cached in profiles under
 * a read/write lock. The entity operations fetch that profile and build ContentValues or a where
 * clause from it. They limit rows to the current login site (SID) and, for user-aware entities, to
 * the current user (UID), both taken from the user service. Values go in through setContentValue
 * and value2Arg and come back out through fieldValue, so a Date is stored as epoch milliseconds
 * and a boolean argument is passed as 1 or 0. The SQLiteOpenHelper built in the constructor owns
 * the schema and creates or upgrades it from versioned SQL scripts.
 */
package com.eltetec.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.CompositeId;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;
import com.eltetec.base.db.annotations.UserAware;
import com.eltetec.base.db.profile.EntityProfile;
import com.eltetec.base.db.profile.IdProfile;
import com.eltetec.base.db.profile.PropertyMap;
import com.eltetec.base.utils.BeanUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关信实体服务类
 */
public class GXEntityService {

	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "guanxinsdk.db";

	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VER = 7;

	/**
	 * 类型Map
	 */
	private Map<Class<?>, EntityProfile> profiles;

	/**
	 * 数据库锁
	 */
	private ReentrantReadWriteLock lock;

	/**
	 * 关信实体操作上层类
	 */
	private GXService gxService;

	/**
	 * database helper
	 */
	private SQLiteOpenHelper db;

	/**
	 * context
	 */
	private Context context;

	/**
	 * Construct an entity service
	 *
	 * @param gxService
	 *            GXService
	 */
	public GXEntityService(GXService gxService) {
		// Cache of annotation-derived profiles keyed by entity class. Each profile is filled once
		// by discover and then reused by every operation on that class.
		this.profiles = new HashMap<Class<?>, EntityProfile>();
		// Guards profiles only, not the database: readers take the read lock, and getEntityProfile
		// takes the write lock to add a newly discovered class.
		this.lock = new ReentrantReadWriteLock();
		this.gxService = gxService;
		this.context = this.gxService.getContext();
		// The helper uses the application context so it does not hold on to whatever context the
		// service was given.
		this.db = new SQLiteOpenHelper(context.getApplicationContext(),
				DATABASE_NAME, null, DATABASE_VER) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// A new database is built by the same path as an upgrade from version 0. That path
				// drops leftover tables and runs every script up to DATABASE_VER.
				onUpgrade(db, 0, DATABASE_VER);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
				// Version 0 means a fresh build, so every user table listed in sqlite_master is
				// dropped first. sqlite_sequence is excluded because SQLite manages it.
				if (oldVer == 0) {
					// Delete all tables
					Cursor c = db.query("sqlite_master", new String[] { "name" },
							"type = ? and name != ?", new String[] { "table",
									"sqlite_sequence" }, null, null, null);
					if (c.moveToFirst()) {
						do {
							db.execSQL("drop table " + c.getString(0));
						} while (c.moveToNext());
					}
					c.close();
				}
				// Scripts are grouped by the schema version that introduced them. Only the groups
				// in (oldVer, newVer] run. For example, when oldVer is 5 and newVer is 7, groups 6
				// and 7 run.
				Set<Map.Entry<Integer, String[]>> set = InitSqls.INITIAL_SQL
						.entrySet();
				for (Map.Entry<Integer, String[]> en : set) {
					if (en.getKey() <= oldVer) {
						// Groups at or below the old version are already applied.
						continue;
					}
					if (en.getKey() <= newVer) {
						for (String sql : en.getValue()) {
							try {

								// Each statement is tried on its own. A failing statement is
								// logged and skipped, so the rest of its group and the later
								// groups still run.
								db.execSQL(sql);
							} catch (Exception e) {
								LoggerUtil.e(e.getMessage(), e);
							}

						}
					} else {
						// Stops at the first key above newVer. This relies on the map giving its
						// entries in ascending key order.
						break;
					}
				}

			}
		};
		// Opening once here makes onCreate or onUpgrade run during construction instead of on the
		// first entity call.
		this.db.getReadableDatabase();
	}

	/**
	 * Gives callers the helper itself. Anything done through it skips the UID/SID scoping that
	 * this class adds.
	 */
	public SQLiteOpenHelper getDb() {
		return db;
	}

	/**
	 * Persist an entity into database table
	 *
	 * @param entity
	 *            entity instance
	 * @return _ID
	 * @throws PersistException
	 *             persist exception
	 */
	public long persist(Object entity) throws PersistException {
		// Insert one entity. The returned value is the row id that SQLiteDatabase.insert reports.
		if (entity == null) {
			throw new PersistException("Null entity");
		}
		EntityProfile ep = getEntityProfile(entity.getClass());
		ContentValues vs = new ContentValues();
		// UID is written only when the class is user-aware and user info is present. SID is
		// written whenever a login site is set. Otherwise those columns are left to their table
		// defaults.
		if (ep.isUserAware() && gxService.getUserService().getUserInfo() != null) {
			vs.put("UID", gxService.getUserService()
					.getUserInfo().getUserId());
		}
		if (!TextUtils.isEmpty(gxService.getUserService().getLoginSite())) {
			vs.put("SID", gxService.getUserService().getLoginSite());
		}
		try {
			Object id = BeanUtils.getProperty(entity, ep.getIdProfile()
					.getIdPropertyName());
			// For a composite id, the id property holds an object whose own Column properties give
			// the key columns, so each one is read from that object.
			if (ep.getIdProfile().isComposite()) { // Composite ID
				if (id == null) {
					throw new PersistException("Null id value");
				}
				for (PropertyMap pm : ep.getIdProfile().getIdProperties()) {
					Object v = BeanUtils.getProperty(id, pm.getPropertyName());
					setContentValue(vs, pm.getColumnName(), v);
				}
			} else {
                            // A simple id maps to exactly one column. If that column is _id,
                            // setContentValue skips it and SQLite assigns the value.
                            PropertyMap pm = ep.getIdProfile().getIdProperties()[0];
                            setContentValue(vs, pm.getColumnName(), id);
			}
			PropertyMap[] pms = ep.getPropertyMaps();
			for (PropertyMap pm : pms) {
				Object v = BeanUtils.getProperty(entity, pm.getPropertyName());
				setContentValue(vs, pm.getColumnName(), v);
			}
			// insert returns -1 on failure, which is turned into a PersistException.
			// PersistExceptions pass through unchanged and every other exception is wrapped.
			long n = db.getWritableDatabase().insert(ep.getTableName(), "", vs);
			if (n < 0) {
				throw new PersistException("Persist an entity with error");
			}
			return n;
		} catch (PersistException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * Delete an entity by its id
	 *
	 * @param clz
	 *            entity class
	 * @param id
	 *            entity id
	 * @return deleted row count
	 * @throws PersistException
	 */
	public long delete(Class<?> clz, Object id) throws PersistException {
		// For a composite key, id must be the composite id object, not the entity. Each key
		// column's value is read from it.
		if (id == null) {
			throw new PersistException("no id value");
		}
		try {
			EntityProfile ep = getEntityProfile(clz);
			StringBuilder whereClause = new StringBuilder();
			List<String> whereArgs = new ArrayList<String>();
			// Rows are always limited to the current site. User-aware entities are also limited to
			// the current user, so another user's row with the same key is left untouched.
			if (ep.isUserAware()) {
				whereClause.append("UID = ? AND SID = ?");
				whereArgs.add(gxService.getUserService().getUserInfo().getUserId());
				whereArgs.add(gxService.getUserService().getLoginSite());
			} else {
				whereClause.append("SID = ?");
				whereArgs.add(gxService.getUserService().getLoginSite());
			}
			if (ep.getIdProfile().isComposite()) { // Composite ID
				PropertyMap[] idps = ep.getIdProfile().getIdProperties();
				for (PropertyMap pm : idps) {
					whereClause.append(" AND ");
					whereClause.append(pm.getColumnName());
					whereClause.append(" = ? ");
					// value2Arg gives SQLite string arguments the same form that setContentValue
					// stored: epoch millis for dates and 1 or 0 for booleans.
					whereArgs.add(value2Arg(BeanUtils.getProperty(id, pm.getPropertyName())));
				}
			} else {
				whereClause.append(" AND ");
				whereClause.append(ep.getIdProfile().getIdProperties()[0]
						.getColumnName());
				whereClause.append(" = ? ");
				whereArgs.add(value2Arg(id));
			}
			return db.getWritableDatabase().delete(ep.getTableName(),
					whereClause.toString(),
					whereArgs.toArray(new String[whereArgs.size()]));
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * {@link com.eltetec.base.db.GXEntityService#delete(Class, Object)}
	 *
	 * @param entity
	 *            entity instance
	 * @return deleted row count
	 * @throws PersistException
	 */
	public long delete(Object entity) throws PersistException {
		// A null entity deletes nothing and returns 0 instead of failing, unlike the id-based
		// overload.
		if (entity == null) {
			return 0;
		}
		EntityProfile ep = getEntityProfile(entity.getClass());
		try {
			Object id = BeanUtils.getProperty(entity, ep.getIdProfile()
					.getIdPropertyName());
			// Passes the entity's id property value, which is the composite object for a composite
			// key, so the id-based overload can build the key condition.
			return delete(entity.getClass(), id);
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 *
	 * @param clz
	 *            entity class
	 * @param whereClause
	 *            where sql string
	 * @param whereArgs
	 *            where sql args
	 *
	 * @return deleted row count
	 * @throws PersistException
	 */
	public long delete(Class<?> clz, String whereClause,
                       Object[] whereArgs) throws PersistException {
		EntityProfile ep = getEntityProfile(clz);
		if (ep == null) {
			throw new PersistException("<" + clz.getName() + "> not mapped an entity");
		}
		// Returns 0 without touching the database when the entity is user-aware and no user is
		// logged in.
		if (ep.isUserAware() && !GXClient.getInstance().isUserLogin()) {
			return 0;
		}
		StringBuilder fullWhereClause = new StringBuilder();
		// The scope arguments take the first slots and the caller's arguments follow. For example,
		// a user-aware class with two caller args gets four slots: [uid, sid, arg0, arg1].
		String[] fullWhereArgs = new String[(whereArgs == null ? 0
				: whereArgs.length) + (ep.isUserAware() ? 2 : 1)];
		if (ep.isUserAware()) {
			appendUidAndSid(whereClause, whereArgs, fullWhereClause,
					fullWhereArgs);
		} else {
			appendSid(whereClause, whereArgs, fullWhereClause, fullWhereArgs);
		}
		try {
			// The caller's clause is joined to the scope filter with AND, so its placeholders line
			// up with the shifted argument slots.
			return db.getWritableDatabase().delete(ep.getTableName(),
					fullWhereClause.toString(), fullWhereArgs);
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * Update an entity in database table
	 * <p>
	 * Update an entity by all properties within it.
	 * <p>
	 * <bold>Note:</bold> Make sure the primary key is not changed
	 *
	 * @param entity
	 *            entity instance
	 * @return entity count that updates
	 * @throws PersistException
	 *             persist exception
	 */
	public long update(Object entity) throws PersistException {

		// Rewrites every mapped column of the row matched by the entity's key within the current
		// scope, and also rewrites UID and SID to the current values.
		if (entity == null) {
			throw new PersistException("Null entity");
		}
		Class<?> clz = entity.getClass();
		EntityProfile ep = getEntityProfile(clz);
		ContentValues vs = new ContentValues();
		StringBuilder whereClause = new StringBuilder();
		List<String> whereArgs = new ArrayList<String>();
		// A user-aware entity with no user info falls to the SID-only branch, so that update is
		// not limited by UID.
		if (ep.isUserAware() && gxService.getUserService().getUserInfo() != null) {
			vs.put("UID", gxService.getUserService()
					.getUserInfo().getUserId());
			vs.put("SID", gxService.getUserService().getLoginSite());
			whereClause.append("UID = ? AND SID = ?");
			whereArgs.add(gxService.getUserService().getUserInfo().getUserId());
			whereArgs.add(gxService.getUserService().getLoginSite());
		} else {
			vs.put("SID", gxService.getUserService().getLoginSite());
			whereClause.append("SID = ?");
			whereArgs.add(gxService.getUserService().getLoginSite());
		}
		try {
			PropertyMap[] pms = ep.getPropertyMaps();
			for (PropertyMap pm : pms) {
				Object v = BeanUtils.getProperty(entity, pm.getPropertyName());
				setContentValue(vs, pm.getColumnName(), v);
			}
			Object id = BeanUtils.getProperty(entity, ep.getIdProfile()
					.getIdPropertyName());
			if (ep.getIdProfile().isComposite()) { // Composite ID
				if (id == null) {
					throw new PersistException("Null id value");
				}
				PropertyMap[] idps = ep.getIdProfile().getIdProperties();
				// Each key column is both set in the values and added to the where clause with the
				// same value. The key columns therefore keep their current values.
				for (PropertyMap pm : idps) {
					Object v = BeanUtils.getProperty(id, pm.getPropertyName());
					setContentValue(vs, pm.getColumnName(), v);
					whereClause.append(" AND ");
					whereClause.append(pm.getColumnName());
					whereClause.append(" = ? ");
					whereArgs.add(value2Arg(BeanUtils.getProperty(id, pm.getPropertyName())));
				}
			} else {
				PropertyMap idp = ep.getIdProfile().getIdProperties()[0];
				setContentValue(vs, idp.getColumnName(), id);
				whereClause.append(" AND ");
				whereClause.append(ep.getIdProfile().getIdProperties()[0]
						.getColumnName());
				whereClause.append(" = ? ");
				whereArgs.add(value2Arg(id));
			}
			long n = db.getWritableDatabase().update(ep.getTableName(), vs,
					whereClause.toString(),
					whereArgs.toArray(new String[whereArgs.size()]));
			// SQLiteDatabase.update reports the number of rows matched. Zero means no row in the
			// current scope has that key, and it is returned rather than thrown.
			if (n < 0) {
				throw new PersistException("update an entity with error");
			}
			return n;
		} catch (PersistException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * Update the given columns of the entities matching the where clause
	 *
	 * @return updated row count
	 */
	public long update(Class<?> clz, ContentValues values, String whereClause,
                       Object[] whereArgs) throws PersistException {
		// Bulk form: the given ContentValues are applied to every row that matches the caller's
		// clause within the current scope.
		EntityProfile ep = getEntityProfile(clz);
		if (ep == null) {
			throw new PersistException("<" + clz.getName() + "> not mapped an entity");
		}
		if (ep.isUserAware() && !GXClient.getInstance().isUserLogin()) {
			return 0;
		}
		StringBuilder fullWhereClause = new StringBuilder();
		String[] fullWhereArgs = new String[(whereArgs == null ? 0
				: whereArgs.length) + (ep.isUserAware() ? 2 : 1)];
		if (ep.isUserAware()) {
			appendUidAndSid(whereClause, whereArgs, fullWhereClause,
					fullWhereArgs);
		} else {
			appendSid(whereClause, whereArgs, fullWhereClause, fullWhereArgs);
		}
		try {
			return db.getWritableDatabase().update(ep.getTableName(), values,
					fullWhereClause.toString(), fullWhereArgs);
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}

	}

	/**
	 * Get an <b>persisted</b> entity from database table
	 *
	 * @param clz
	 *            entity class
	 * @param id
	 *            entity id
	 * @return entity
	 * @throws PersistException
	 */
	public <T> T get(Class<T> clz, Object id) throws PersistException {
		// Only the plain Column properties are selected. The id is not read back from the row; it
		// is copied from the id argument into the new entity.
		if (id == null) {
			throw new PersistException("Null id value");
		}
		EntityProfile ep = getEntityProfile(clz);
		List<String> columns = new ArrayList<String>();
		List<PropertyMap> pms = new ArrayList<PropertyMap>();
		for (PropertyMap pm : ep.getPropertyMaps()) {
			pms.add(pm);
			columns.add(pm.getColumnName());
		}
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		// The UID and SID conditions are each added only when their value is present. The key
		// condition then joins with AND only if something is already in the selection.
		if (ep.isUserAware()
				&& gxService.getUserService().getUserInfo() != null) {
			selection.append("UID = ?");

			selectionArgs.add(gxService.getUserService().getUserInfo()
					.getUserId());
		}
		if (!TextUtils.isEmpty(gxService.getUserService().getLoginSite())) {
			selection.append(selection.length() > 0 ? " AND SID = ?" : "SID = ?");
			selectionArgs.add(gxService.getUserService().getLoginSite());
		}
		Cursor c = null;
		try {
			if (ep.getIdProfile().isComposite()) { // Composite ID
				PropertyMap[] idps = ep.getIdProfile().getIdProperties();
				for (PropertyMap pm : idps) {
					if (selection.length() > 0) {
						selection.append(" AND ");
					}
					selection.append(pm.getColumnName());
					selection.append(" = ? ");
					selectionArgs.add(value2Arg(BeanUtils.getProperty(id,
							pm.getPropertyName())));
				}
			} else {
				if (selection.length() > 0) {
					selection.append(" AND ");
				}
				selection.append(ep.getIdProfile().getIdProperties()[0]
						.getColumnName());
				selection.append(" = ? ");
				selectionArgs.add(value2Arg(id));
			}
			c = db.getReadableDatabase().query(
					ep.getTableName(),
					columns.toArray(new String[columns.size()]),
					selection.toString(),
					selectionArgs.toArray(new String[selectionArgs.size()]),
					null, null, null);
			if (c == null) {
				throw new PersistException("Query with error");
			}
			if (c.moveToFirst()) {
				// The entity class needs a public no-argument constructor for newInstance.
				T e = clz.newInstance();
				BeanUtils.setProperty(e, ep.getIdProfile().getIdPropertyName(),
						id);
				int n = 0;
				// Cursor index n follows the order of pms because the columns were selected in
				// that same order.
				for (int i = 0; i < pms.size(); i++) {
					PropertyMap pm = pms.get(i);
					// A NULL column leaves a primitive property at its default value, since null
					// cannot be assigned to it. Other property types get null.
					if (c.isNull(n)) {
						if (!pm.getPropertyType().isPrimitive()) {
							BeanUtils.setProperty(e, pm.getPropertyName(), null);
						}
					} else {
						BeanUtils.setProperty(e, pm.getPropertyName(),
								fieldValue(c, n, pm));
					}
					++n;
				}
				return e;
			} else {
				return null;
			}
		} catch (PersistException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * Get an <b>persisted</b> entity from database table
	 *
	 * @param clz
	 *            entity type
	 * @param where
	 *            sql where clause
	 * @param whereArgs
	 *            where clause args
	 * @return entity
	 * @throws PersistException
	 *             persiste exception
	 */
	public <T> T get(Class<T> clz, String where, Object[] whereArgs)
			throws PersistException {
		// Returns the first row of the full query, or null when there are no rows or when query
		// returns null because no user is logged in.
		List<T> results = query(clz, where, whereArgs, null);
		return (results != null && results.size() > 0) ? results.get(0) : null;
	}

	/**
	 * <p>
	 * Query entities from database table with some condition.
	 *
	 * @param clz
	 *            entity class, that determines which table will be queried
	 * @param whereClause
	 *            where condition, without "WHERE"
	 * @param whereArgs
	 *            where sql args
	 * @param orderBy
	 *            order by sql, without "ORDER BY"
	 * @return entity list
	 * @throws PersistException
	 *             persis exception
	 */
	public <T> List<T> query(Class<T> clz, String whereClause,
			Object[] whereArgs, String orderBy) throws PersistException {
		EntityProfile ep = getEntityProfile(clz);
		if (ep == null)
			throw new PersistException(" Null entity");
		// Unlike count and delete, which return 0 here, this returns null, so callers must check
		// for it.
		if (ep.isUserAware() && !GXClient.getInstance().isUserLogin())
			return null;
		StringBuilder fullWhereClause = new StringBuilder();
		String[] fullWhereArgs = new String[(whereArgs == null ? 0
				: whereArgs.length) + (ep.isUserAware() ? 2 : 1)];
		if (ep.isUserAware()) {
			appendUidAndSid(whereClause, whereArgs, fullWhereClause,
					fullWhereArgs);
		} else {
			appendSid(whereClause, whereArgs, fullWhereClause, fullWhereArgs);
		}
		Cursor c = null;
		List<String> columns = new ArrayList<String>();
		List<PropertyMap> pms = new ArrayList<PropertyMap>();
		try {
			// The key columns are selected ahead of the property columns. getEntityFromCursor
			// finds each column by name, so the order does not matter when reading.
			if (ep.getIdProfile().isComposite()) { // Composite ID
				for (PropertyMap idpm : ep.getIdProfile().getIdProperties()) {
					columns.add(idpm.getColumnName());
				}
			} else {
				PropertyMap idpm = ep.getIdProfile().getIdProperties()[0];
				columns.add(idpm.getColumnName());
			}
			for (PropertyMap pm : ep.getPropertyMaps()) {
				pms.add(pm);
				columns.add(pm.getColumnName());
			}
			c = db.getReadableDatabase().query(
					ep.getTableName(),
					columns.toArray(new String[columns.size()]),
					fullWhereClause.toString(), fullWhereArgs, null, null,
					orderBy);
			if (c == null) {
				throw new PersistException("Query with error");
			}
			List<T> results = new ArrayList<T>();
			// The result is an empty list, not null, when the query matches nothing.
			while (c.moveToNext()) {
				T e = clz.newInstance();
				getEntityFromCursor(ep, pms, c, e);
				results.add(e);
			}
			return results;
		} catch (PersistException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * <p>
	 * Query a page of entities from database table with some condition.
	 *
	 * @param clz
	 *            entity class, that determines which table will be queried
	 * @param whereClause
	 *            where condition, without "WHERE"
	 * @param whereArgs
	 *            where sql args
	 * @param orderBy
	 *            order by sql, without "ORDER BY"; "_ID ASC" when empty
	 * @param start
	 *            offset of the first row
	 * @param limit
	 *            maximum count of rows
	 * @return entity list
	 * @throws PersistException
	 *             persis exception
	 */
	public <T> List<T> query(Class<T> clz, String whereClause,
                             Object[] whereArgs, String orderBy, int start,
                             int limit) throws PersistException {
		// LIMIT and OFFSET are added to the ORDER BY text, which SQLiteDatabase.query places last
		// in the statement. For example, null orderBy with start 20 and limit 10 gives "_ID  ASC
		// limit 10 offset 20".
		if ((orderBy == null) || (orderBy.trim().length() == 0)) {
			orderBy = "_ID  ASC limit " + limit + " offset "
					+ start;

		} else {
			orderBy = orderBy + " limit " + limit + " offset "
					+ start;
		}
		return query(clz, whereClause, whereArgs, orderBy);
	}

	/**
	 * count by SQL where condition
	 *
	 * @param clz
	 * @param whereClause
	 * @param whereArgs
	 * @return entity count
	 * @throws PersistException
	 *             PersistException()
	 */
	public int count(Class<?> clz, String whereClause, Object[] whereArgs)
			throws PersistException {
		EntityProfile ep = getEntityProfile(clz);
		if (ep == null)
			throw new PersistException("<" + clz.getName() + "> not mapped an entity");
		if (ep.isUserAware() && !GXClient.getInstance().isUserLogin())
			return 0;
		StringBuilder fullWhereClause = new StringBuilder();
		String[] fullWhereArgs = new String[(whereArgs == null ? 0
				: whereArgs.length) + (ep.isUserAware() ? 2 : 1)];
		if (ep.isUserAware()) {
			appendUidAndSid(whereClause, whereArgs, fullWhereClause,
					fullWhereArgs);
		} else {
			appendSid(whereClause, whereArgs, fullWhereClause, fullWhereArgs);
		}
		Cursor c = null;
		int count = -1;
		try {
			// Selects the _ID of each matching row and uses the cursor's row count as the result.
			String sql = "SELECT _ID FROM "
					+ ep.getTableName()+" WHERE "
					+fullWhereClause.toString(); 
			// This query runs on the helper's connection.
			c = this.db.getReadableDatabase().rawQuery(
					sql, fullWhereArgs);
			if (c != null) {
				count = c.getCount();
			}
		} catch (Exception e) {
		    throw new PersistException(e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// count stays -1 only when rawQuery gave no cursor, which is reported as a failure.
		if (count < 0) {
			throw new PersistException("select count fail");
		}
		return count;
	}

	/**
	 *
	 * @param clz
	 * @param whereClause
	 * @param whereArgs
	 * @param item
	 *            column or expression to sum
	 * @return sum result
	 * @throws PersistException
	 *             PersistException()
	 */
	public int sum(Class<?> clz, String whereClause, Object[] whereArgs,
			String item) throws PersistException {
		EntityProfile ep = getEntityProfile(clz);
		if (ep == null) {
			throw new PersistException("<" + clz.getName() + "> not mapped an entity");
		}
		if (ep.isUserAware() && !GXClient.getInstance().isUserLogin()) {
			return 0;
		}
		StringBuilder fullWhereClause = new StringBuilder();
		String[] fullWhereArgs = new String[(whereArgs == null ? 0
				: whereArgs.length) + (ep.isUserAware() ? 2 : 1)];
		if (ep.isUserAware()) {
			appendUidAndSid(whereClause, whereArgs, fullWhereClause,
					fullWhereArgs);
		} else {
			appendSid(whereClause, whereArgs, fullWhereClause, fullWhereArgs);
		}
		Cursor c = null;
		int result = -1;
		try {
			// item is placed into the SQL text exactly as given, so it must be a column name or
			// expression valid for this table.
			String sql = "SELECT sum("+item+") FROM " + ep.getTableName()
					+ " WHERE " + fullWhereClause.toString();
			c = this.db.getReadableDatabase().rawQuery(sql, fullWhereArgs);
			// The first column of the single result row is read as an int. If no row comes back,
			// result stays -1 and the call throws.
			if (c.moveToFirst()) {
				result = c.getInt(0);
			}
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		if (result < 0) {
			throw new PersistException("select count fail");
		}
		return result;
	}

	/**
	 * Execute the sql statement
	 *
	 * @param sql
	 *            sql statement
	 */
	public void execSQL(String sql) {
		// Runs the statement as given, with no UID/SID scope and no exception wrapping.
		db.getWritableDatabase().execSQL(sql);
	}

	/**
	 * GXUI persist
	 *
	 * @param table_name
	 * @param values
	 * @return _ID
	 * @throws PersistException
	 */
	public long gxuiPersist(String table_name, ContentValues values)
			throws PersistException {
		// UID and SID are always overwritten with the current user's values, so user info must be
		// present.
		values.put("UID", gxService.getUserService()
				.getUserInfo().getUserId());
		values.put("SID", gxService.getUserService().getLoginSite());
		try {
			long n = db.getWritableDatabase()
					.insert(table_name, "", values);
			if (n < 0) {
				throw new PersistException("Persist an entity with error");
			}
			return n;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * gxui delete by region
	 *
	 * @param whereClause
	 *            where sql(providing arguments)
	 * @throws PersistException
	 *             persist exception
	 */
	public void gxuiDelete(String tableName, String whereClause)
			throws PersistException {
		// The scope is embedded as escaped literals, not placeholders, so the caller's clause must
		// also carry its values inline and no arguments are passed.
		String fullWhereClauseWithArgs = toFullWhereClauseWithArgs(whereClause);
		try {
			db.getWritableDatabase()
					.delete(tableName, fullWhereClauseWithArgs, null);
			return;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * gxui update
	 *
	 * @param values
	 *            values to be used to update the corresponding column
	 * @param whereClause
	 *            where sql(providing arguments)
	 * @throws PersistException
	 */
	public void gxuiUpdate(String tableName,
                           ContentValues values, String whereClause)
			throws PersistException {
		// Same literal-scope rule as gxuiDelete: the caller's clause carries its own values and
		// the UID/SID condition is appended after it with AND.
		String fullWhereClauseWithArgs = toFullWhereClauseWithArgs(whereClause);
		try {
			db.getWritableDatabase()
					.update(tableName, values, fullWhereClauseWithArgs, null);
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		}
	}

	/**
	 * gxui query
	 *
	 * @param columns
	 *            return columns
	 * @param whereClause
	 *            sql(providing arguments)
	 * @param orderBy
	 *            order by sql(providing arguments)
	 * @throws PersistException
	 */
	public JSONArray gxUiQuery(String tableName, String[] columns,
			String whereClause, String orderBy) throws PersistException {
		Cursor c = null;
		try {
			String fullWhereClauseWithArgs = toFullWhereClauseWithArgs(whereClause);
			JSONArray jArr = new JSONArray();
			c = db.getReadableDatabase()
					.query(tableName, columns,
							fullWhereClauseWithArgs, null, null,
							null, orderBy);
			// Each row becomes one JSON object keyed by column name. Every value is read as a
			// string, and a NULL column becomes "".
			while (c.moveToNext()) {
				JSONObject position = new JSONObject();
				for (String col : columns) {
					// Null entries in columns are skipped instead of failing the lookup.
					if (col != null) {
						String key = c.getString(c.getColumnIndex(col));
						if (key == null) {
							key = "";
						}
						position.put(col, key);
					}
				}
				jArr.put(position);
			}
			return jArr;
		} catch (Exception e) {
			throw new PersistException(e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * query command
	 *
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// Runs the statement as given, with no scope added. The cursor stays open and the caller
		// must close it.
		return db.getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Get SQL statement with condition of current user id and site id
	 *
	 * @return SQL statement
	 */
	public String getUidAndSidCondition() {
		// Starts with " AND " so it can be appended after an existing condition. Both values are
		// quoted with sqlEscapeString.
		return " AND UID = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(gxService.getUserService().getUserInfo().getUserId()))
				+ " AND SID = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(gxService.getUserService().getLoginSite()))
				+ " ";
	}

	/**
	 * get entity from cursor
	 *
	 * @param ep
	 * @param pms
	 * @param c
	 * @param e
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	private <T> void getEntityFromCursor(EntityProfile ep,
			List<PropertyMap> pms, Cursor c, T e) throws InstantiationException,
			IllegalAccessException, NoSuchMethodException,
                                                     InvocationTargetException {
		// Used by query, whose cursor holds the key columns as well. Columns are found by name, so
		// the selection order does not matter.
		IdProfile idp = ep.getIdProfile();
		if (idp.isComposite()) { // Composite ID
			// The composite id object is built with its own no-argument constructor and filled
			// column by column before it is set on the entity.
			Object id = idp.getIdClass().newInstance();
			for (PropertyMap idpm : idp.getIdProperties()) {
				int idx = c.getColumnIndex(idpm.getColumnName());
				if (c.isNull(idx)) {
					if (!idpm.getPropertyType().isPrimitive()) {
						BeanUtils.setProperty(id, idpm.getPropertyName(), null);
					}
				} else {
					BeanUtils.setProperty(id, idpm.getPropertyName(),
							fieldValue(c, idx, idpm));
				}
			}
			BeanUtils.setProperty(e, idp.getIdPropertyName(), id);
		} else {
			PropertyMap idpm = idp.getIdProperties()[0];
			int idx = c.getColumnIndex(idpm.getColumnName());
			if (c.isNull(idx)) {
				if (!idpm.getPropertyType().isPrimitive()) {
					BeanUtils.setProperty(e, idpm.getPropertyName(), null);
				}
			}
			BeanUtils.setProperty(e, idpm.getPropertyName(),
					fieldValue(c, idx, idpm));
		}
		for (int i = 0; i < pms.size(); i++) {
			PropertyMap pm = pms.get(i);
			int idx = c.getColumnIndex(pm.getColumnName());
			if (c.isNull(idx)) {
				if (!pm.getPropertyType().isPrimitive()) {
					BeanUtils.setProperty(e, pm.getPropertyName(), null);
				}
				continue;
			}
			BeanUtils.setProperty(e, pm.getPropertyName(),
					fieldValue(c, idx, pm));
		}

	}

	/**
	 * append UID and SID to where clause and args
	 *
	 * @param whereClause
	 * @param whereArgs
	 * @param fullWhereClause
	 * @param fullWhereArgs
	 */
	private void appendUidAndSid(String whereClause, Object[] whereArgs,
			StringBuilder fullWhereClause, String[] fullWhereArgs) {
		GXUserInfo uInfo = gxService.getUserService().getUserInfo();
		if (uInfo == null)
			return;
		// The scope filter fills slots 0 and 1. Caller arguments start at slot 2, matching the
		// array size that the callers allocate.
		fullWhereClause.append(" UID =? AND SID =? ");
		fullWhereArgs[0] = uInfo.getUserId();
		fullWhereArgs[1] = gxService.getUserService().getLoginSite();
		// If the caller clause is empty, it is dropped and only the UID/SID filter applies. Null
		// args are treated as no args.
		if (TextUtils.isEmpty(whereClause))
			return;
		fullWhereClause.append(" AND ");
		fullWhereClause.append(whereClause);
		for (int i = 0; whereArgs != null && i < whereArgs.length; i++) {
			Object arg = whereArgs[i];
			fullWhereArgs[i + 2] = value2Arg(arg);
		}
	}

	/**
	 * append SID to where clause and args
	 *
	 * @param whereClause
	 * @param whereArgs
	 * @param fullWhereClause
	 * @param fullWhereArgs
	 */
	private void appendSid(String whereClause, Object[] whereArgs,
			StringBuilder fullWhereClause, String[] fullWhereArgs) {
		// Only the site filter applies here, so caller arguments start at slot 1.
		fullWhereClause.append(" SID =? ");
		fullWhereArgs[0] = gxService.getUserService().getLoginSite();
		if (TextUtils.isEmpty(whereClause))
			return;
		fullWhereClause.append(" AND ");
		fullWhereClause.append(whereClause);
		for (int i = 0; whereArgs != null && i < whereArgs.length; i++) {
			Object arg = whereArgs[i];
			fullWhereArgs[i + 1] = value2Arg(arg);
		}
	}

	/**
	 * get value from database field and convert it to according value
	 *
	 * @param c
	 *            Cursor contains value
	 * @param fieldIndex
	 *            the index of field in the Cursor
	 * @param pm
	 *            the map according to the field
	 * @return field value
	 */
	private Object fieldValue(Cursor c, int fieldIndex, PropertyMap pm) {
		// The declared property type decides which Cursor getter is used. Types not listed here
		// and not enums come back as null.
		if (pm.getPropertyType().equals(String.class)) {
			return c.getString(fieldIndex);
		} else if (pm.getPropertyType().equals(Integer.class)
				|| pm.getPropertyType().equals(int.class)) {
			return c.getInt(fieldIndex);
		} else if (pm.getPropertyType().equals(Double.class)
				|| pm.getPropertyType().equals(double.class)) {
			return c.getDouble(fieldIndex);
		} else if (pm.getPropertyType().equals(Float.class)
				|| pm.getPropertyType().equals(float.class)) {
			return c.getFloat(fieldIndex);
		} else if (pm.getPropertyType().equals(Short.class)
				|| pm.getPropertyType().equals(short.class)) {
			return c.getShort(fieldIndex);
		} else if (pm.getPropertyType().equals(Byte.class)
				|| pm.getPropertyType().equals(byte.class)) {
			// Byte values are read as short and narrowed, since Cursor has no byte getter.
			return Short.valueOf(c.getShort(fieldIndex)).byteValue();
		} else if (pm.getPropertyType().equals(Long.class)
				|| pm.getPropertyType().equals(long.class)) {
			return c.getLong(fieldIndex);
		} else if (pm.getPropertyType().equals(byte[].class)) {
			return c.getBlob(fieldIndex);
		} else if (pm.getPropertyType().equals(Date.class)) {
			// Dates are stored as epoch milliseconds by setContentValue, so they are rebuilt from
			// the long.
			Long v = c.getLong(fieldIndex);
			return new Date(v);
		} else if (pm.getPropertyType().equals(Boolean.class)
				|| pm.getPropertyType().equals(boolean.class)) {
			int v = c.getInt(fieldIndex);
			// Any positive integer reads as true. For example, 1 gives true and 0 gives false.
			return (v > 0);
		} else {
			if (pm.getPropertyType().isEnum()) {
				// Enums fall through to toString in setContentValue and are read back by name, so
				// the stored text must match a constant's name.
				return Enum.valueOf((Class<Enum>)pm.getPropertyType(), c.getString(fieldIndex));
			} else {
				return null;
			}
		}
	}

	/**
	 * convert a value to an sql argument string
	 *
	 * @param v
	 *            the value
	 * @return String of the value
	 */
	private String value2Arg(Object v) {
		// A null value stays null so it fills its argument slot unchanged.
		if (v == null) {
			return null;
		}
		if (v instanceof String) {
			return (String) v;
		} else if (v instanceof Date) {
			// Dates become the same epoch-millisecond text that setContentValue stores, so
			// equality tests against date columns match.
			return String.valueOf(((Date) v).getTime());
		} else if (v instanceof Number) {
			return v.toString();
		} else if (v instanceof Boolean) {
			return ((Boolean) v) ? "1" : "0";
		} else {
			return v.toString();
		}
	}

	/**
	 * Set a field into ContentValues instance
	 */
	private static void setContentValue(ContentValues vs, String column,
			Object value) {
		// An _id column, in any letter case, is never written, so SQLite keeps assigning and
		// owning the row id.
		if (column != null && column.toLowerCase().equals("_id")) {
			return;
		}
		if (value == null) {
			vs.putNull(column);
		} else if (value instanceof Integer) {
			vs.put(column, (Integer) value);
		} else if (value instanceof String) {
			vs.put(column, (String) value);
		} else if (value instanceof Date) {
			vs.put(column, ((Date) value).getTime());
		} else if (value instanceof Double) {
			vs.put(column, (Double) value);
		} else if (value instanceof Boolean) {
			vs.put(column, (Boolean) value);
		} else if (value instanceof Float) {
			vs.put(column, (Float) value);
		} else if (value instanceof Byte) {
			vs.put(column, (Byte) value);
		} else if (value instanceof byte[]) {
			vs.put(column, (byte[]) value);
		} else if (value instanceof Long) {
			vs.put(column, (Long) value);
		} else if (value instanceof Short) {
			vs.put(column, (Short) value);
		} else {
			// Any other type is stored as its toString text. Enums take this path.
			vs.put(column, value.toString());
		}
	}

	/**
	 * Get entity profile
	 *
	 * @param clz
	 *            entity class
	 * @return Entity profile
	 * @throws PersistException
	 *             Persist exception
	 */
	private EntityProfile getEntityProfile(Class<?> clz) throws PersistException {
		EntityProfile ep = null;
		// The cheap read-locked lookup serves the common cached case. The write lock is taken only
		// on a miss.
		lock.readLock().lock();
		ep = profiles.get(clz);
		lock.readLock().unlock();

		if (ep == null) {
			lock.writeLock().lock();
			try {
				// Another thread may have discovered the class between releasing the read lock and
				// taking the write lock, so the map is checked again before discover runs.
				ep = profiles.get(clz); // further check before discovering
				// class
				if (ep != null) {
					return ep;
				}
				ep = discover(clz);
				if (ep == null) {
					// A class without the Entity annotation is rejected here, so callers never
					// receive a null profile.
					throw new PersistException("Unknown entity class <" + clz.getName() + ">");
				} else {
					profiles.put(clz, ep);
				}
			} finally {
				lock.writeLock().unlock();
			}
		}
		return ep;
	}

	/**
	 * Discover an entity profile by annotations
	 *
	 * @param clz
	 *            entity class
	 * @return entity profile
	 * @throws PersistException
	 *             persist exception
	 */
	private EntityProfile discover(Class<?> clz) throws PersistException {
		if (clz.isAnnotationPresent(Entity.class)) {
			Entity en = clz.getAnnotation(Entity.class);
			EntityProfile ep = new EntityProfile();
			ep.setTableName(en.table());
			// Without a UserAware annotation, the profile's user-aware flag stays at its default
			// value.
			if (clz.isAnnotationPresent(UserAware.class)) {
				UserAware ua = clz.getAnnotation(UserAware.class);
				ep.setUserAware(ua.value());
			}
			PropertyDescriptor[] pds = BeanUtils.discover(clz);
			List<PropertyMap> pms = new ArrayList<PropertyMap>();
			List<PropertyMap> idPms = new ArrayList<PropertyMap>();
			boolean idFound = false;
			for (PropertyDescriptor pd : pds) {
				// Annotations are read from getter methods, so a property without a read method is
				// never mapped.
				if (pd.getReadMethod() == null) {
					continue;
				}
				if (pd.getReadMethod().isAnnotationPresent(Column.class)) {
					Column col = pd.getReadMethod().getAnnotation(
							Column.class);
					PropertyMap pm = new PropertyMap(col.value(), pd
							.getPropertyName(), pd.getPropertyType());
					pms.add(pm);
				} else if (pd.getReadMethod().isAnnotationPresent(Id.class)) {
					// A class may have only one Id or CompositeId property. A second one fails
					// discovery.
					if (idFound) {
						throw new PersistException("Duplicate Id property");
					}
					Id idUsed = pd.getReadMethod().getAnnotation(Id.class);
					PropertyMap idpm = new PropertyMap(idUsed.value(), pd
							.getPropertyName(), pd.getPropertyType());
					idPms.add(idpm);
					IdProfile idp = new IdProfile(pd.getPropertyName(), false,
					        pd.getPropertyType(), idPms
									.toArray(new PropertyMap[idPms.size()]));
					ep.setIdProfile(idp);
					idFound = true;
				} else if (pd.getReadMethod().isAnnotationPresent(
						CompositeId.class)) {
					if (idFound) {
						throw new PersistException("Duplicate Id property");
					}
					// The composite id type is examined for its own Column getters. Each one
					// becomes a key column of the entity's table.
					PropertyDescriptor[] ipds = BeanUtils.discover(pd
							.getPropertyType());
					for (PropertyDescriptor ipd : ipds) {
						if (ipd.getReadMethod() != null
								&& ipd.getReadMethod().isAnnotationPresent(
										Column.class)) {
							Column c = ipd.getReadMethod()
									.getAnnotation(Column.class);
							PropertyMap pm = new PropertyMap(c.value(), ipd
									.getPropertyName(), ipd.getPropertyType());
							idPms.add(pm);
						}
					}
					if (idPms.size() == 0) {
						throw new PersistException("No column mapped in composite id");
					}
					IdProfile idp = new IdProfile(pd.getPropertyName(), true,
							pd.getPropertyType(), idPms
									.toArray(new PropertyMap[idPms.size()]));
					ep.setIdProfile(idp);
					idFound = true;
				}
			}
			ep.setPropertyMaps(pms.toArray(new PropertyMap[pms.size()]));
			// Only the plain Column properties are checked for reuse of a column name. The TreeSet
			// also stores the column list in sorted order.
			Set<String> cols = new TreeSet<String>();
			for (PropertyMap pm : pms) {
				if (cols.contains(pm.getColumnName())) {
					throw new PersistException("Duplicate column mapped");
				}
				cols.add(pm.getColumnName());
			}
			ep.setColumns(cols.toArray(new String[cols.size()]));
			return ep;
		} else {
			return null;
		}
	}

	/**
	 * Edit where clause and args to be full.
	 *
	 * @param whereClause
	 *            SQL where clause
	 *
	 * @return full where clause and args
	 */
	private String toFullWhereClauseWithArgs(String whereClause) {
		// Builds the UID/SID condition as escaped literals. The user info must be present, since
		// its user id is read directly.
		StringBuilder uidAndSid = new StringBuilder();
		uidAndSid.append(" UID = ");
		uidAndSid.append(DatabaseUtils.sqlEscapeString(String.valueOf(gxService
				.getUserService().getUserInfo().getUserId())));
		uidAndSid.append(" AND SID = ");
		uidAndSid.append(DatabaseUtils.sqlEscapeString(String.valueOf(gxService
				.getUserService().getLoginSite())));
		// An empty caller clause leaves the scope condition alone. Otherwise the scope is added
		// after the caller's clause with AND.
		return TextUtils.isEmpty(whereClause) ? uidAndSid.toString()
				: whereClause + " AND " + uidAndSid.toString();
	}
}
