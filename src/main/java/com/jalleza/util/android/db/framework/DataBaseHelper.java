/*
 * Runs the mapped SQL statements against one or more SQLite databases, each described by a
 * DBMapConfig keyed by database name. init starts a background task that reads the include list
 * from the asset at BaseConfig.BATIS_CONFIG_PATH, parses each listed file into CONFIG_MAP and
 * caches the map. If init has never been called, a lookup by statement id loads the map from that
 * cache instead. Queries and writes fetch the config, have DBMapConfig resolve parameter and
 * result classes, then open the database through a BaseDBHelper created once per name. Single and
 * list variants of insert, update and delete all go through two private executors.
 */
package com.jalleza.util.android.db.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.base.BaseConfig;
import com.jalleza.util.android.db.BaseDBHelper;
import com.jalleza.util.android.file.CacheUtil;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.system.SystemManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressWarnings("rawtypes")
public class DataBaseHelper implements Serializable {

	/**
	 * Cache file for the serialized CONFIG_MAP; deleted at the start of each init run and
	 * rewritten after parsing.
	 */
	private static final String FILE = "db.setting";
	private static final String TAG = DataBaseHelper.class.getName();

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DataBaseHelper instance = null;

	private DBInitFinishListener listener;

	/**
	 * Set once init is called; from then on checkSetting no longer reads the cache.
	 */
	private boolean initSign = false;

	/**
	 * Set in onPostExecute after the listener has been notified.
	 */
	private boolean finished = false;

	// Filled by InitDBTask on a pool thread while queries read it on others.
	private final Map<String, DBMapConfig> CONFIG_MAP = new ConcurrentHashMap<String, DBMapConfig>();

	/**
	 * One BaseDBHelper per database name, created on first access and reused.
	 */
	private final Map<String, BaseDBHelper> DB_MAP = new HashMap<String, BaseDBHelper>();

	public static DataBaseHelper getInstance() {
		if (instance == null) {
			instance = new DataBaseHelper();
		}
		return instance;
	}

	private DataBaseHelper() {

	}

	/**
	 * Each call replaces the listener and starts a new parsing task; entries for a database name
	 * already in CONFIG_MAP are overwritten by the new parse. Before Honeycomb the plain execute()
	 * is used.
	 */
	public void init(DBInitFinishListener listener) {
		this.listener = listener;
		if (!initSign && !finished) {
			initSign = true;
		}
		InitDBTask task = new InitDBTask();
		if (SystemManager.isAboveHoneycomb()) {
			task.executeOnExecutor(BaseConfig.UNLIMIT_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Reached only through findDBName, so calls that pass a dbName never trigger this cache load.
	 */
	@SuppressWarnings("unchecked")
	private void checkSetting() {
		// 未初始化且配置为空时从缓存读取配置
		if (!initSign && !finished && CONFIG_MAP.isEmpty()) {
			CONFIG_MAP.putAll((Map<? extends String, ? extends DBMapConfig>) CacheUtil
					.readCache(BaseApplication.getInstance(), FILE));
		}
	}

	/**
	 * Resolves the database from the statement id first; it throws if no database, or more than
	 * one, declares the id.
	 */
	public List<?> select(String id, Object params) {
		return select(findDBName(id), id, params);
	}

	/**
	 * Every ';' is removed before rawQuery, e.g. "select * from t where id=?;" becomes "select *
	 * from t where id=?". The cursor is closed in finally and any failure is rethrown unchecked.
	 * The list is empty when the statement needs no result.
	 */
	public List<?> select(String dbName, String id, Object params) {
		List<Object> result = new ArrayList<Object>();
		DBMapConfig config = CONFIG_MAP.get(dbName);
		if (DBMapConfig.checkParams(config, id)
				&& DBMapConfig.checkResult(config, id)) {
			String sql = config.getSqlState().get(id).getSql();
			String[] paramsStr = config.getSqlState().get(id).getParams(params);
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWriteDB(dbName, config.getVersion());
				cursor = db.rawQuery(sql.replace(";", ""), paramsStr);
				if (config.getSqlState().get(id).isNeedResult()) {
					result.addAll(config.getSqlState().get(id)
							.getResult(db, cursor));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first row, or null when there are none; select still reads every row.
	 */
	public Object selectOne(String dbName, String id, Object params) {
		List<?> result = select(dbName, id, params);
		return !result.isEmpty() ? result.get(0) : null;
	}

	public Object selectOne(String id, Object params) {
		List<?> result = select(id, params);
		return !result.isEmpty() ? result.get(0) : null;
	}

	/**
	 * Binds params through the statement bean and runs the SQL with execSQL. The result is always
	 * true; errors surface as RuntimeException.
	 */
	private boolean changeDB(String dbName, String id, Object params) {
		DBMapConfig config = CONFIG_MAP.get(dbName);
		if (DBMapConfig.checkParams(config, id)
				&& DBMapConfig.checkResult(config, id)) {
			try {
				String sql = config.getSqlState().get(id).getSql();
				String[] paramsStr = config.getSqlState().get(id)
						.getParams(params);
				SQLiteDatabase db = getWriteDB(dbName, config.getVersion());
				db.execSQL(sql, paramsStr);
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/**
	 * Runs the statement once per list element inside one transaction. setTransactionSuccessful is
	 * reached only if every execSQL succeeds, so endTransaction commits all rows or rolls all of
	 * them back. An empty list commits an empty transaction.
	 */
	private boolean changeDBWithTransaction(String dbName, String id,
			List<?> paramsList){

		DBMapConfig config = CONFIG_MAP.get(dbName);
		if (DBMapConfig.checkParams(config, id)
				&& DBMapConfig.checkResult(config, id)) {
			try {
				String sql = config.getSqlState().get(id).getSql();
				SQLiteDatabase db = getWriteDB(dbName, config.getVersion());
				db.beginTransaction();
				try {
					for (Object tmp : paramsList) {
						String[] paramsStr = config.getSqlState().get(id).getParams(tmp);
						db.execSQL(sql, paramsStr);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	public boolean delete(String id, Object params) {
		return delete(findDBName(id), id, params);
	}

	public boolean delete(String dbName, String id, Object params) {
		return changeDB(dbName, id, params);
	}

	public boolean delete(String id, List<?> paramsList){
		return delete(findDBName(id), id, paramsList);
	}

	public boolean delete(String dbName, String id, List<?> paramsList){
		return changeDBWithTransaction(dbName, id, paramsList);
	}

	public boolean update(String id, Object params) {

		return update(findDBName(id), id, params);
	}

	public boolean update(String dbName, String id, Object params) {

		return changeDB(dbName, id, params);
	}

	public boolean update(String id, List<?> paramsList){
		return update(findDBName(id), id, paramsList);
	}

	public boolean update(String dbName, String id, List<?> paramsList){
		return changeDBWithTransaction(dbName, id, paramsList);
	}

	public boolean insert(String id, Object params) {
		return insert(findDBName(id), id, params);
	}

	public boolean insert(String dbName, String id, Object params) {

		return changeDB(dbName, id, params);
	}

	public boolean insert(String id, List<?> paramsList){
		return insert(findDBName(id), id, paramsList);
	}

	public boolean insert(String dbName, String id, List<?> paramsList){
		return changeDBWithTransaction(dbName, id, paramsList);
	}

	/**
	 * Scans every config for the id. For example, with databases a and b both declaring "saveUser"
	 * it throws and asks for the database name; with neither declaring it, it also throws.
	 */
	private String findDBName(String id) {
		checkSetting();
		String db = null;
		for (String dbName : CONFIG_MAP.keySet()) {
			if (CONFIG_MAP.get(dbName).containsSqlId(id)) {
				if (db != null) {
					throw new RuntimeException(
							"There are many SQL which id is " + id
							+ ", you should indicate the database name");
				}
				db = dbName;
			}
		}
		if (StringUtil.isEmpty(db)) {
			throw new RuntimeException("Con not find the SQL which id is " + id);
		}
		return db;
	}



	private SQLiteDatabase getReadDB(String dbName, int version) {
		return getDBHelper(dbName, version).getReadableDatabase();
	}

	private SQLiteDatabase getWriteDB(String dbName, int version) {
		return getDBHelper(dbName, version).getWritableDatabase();
	}
	
	/**
	 * The version is used only when the helper is first created; a later call with another version
	 * gets the cached helper.
	 */
	private BaseDBHelper getDBHelper(String dbName, int version) {
		BaseDBHelper dbHelper = DB_MAP.get(dbName);
		if (dbHelper == null) {
			dbHelper = new BaseDBHelper(BaseApplication.getInstance(),
					dbName, null, version);
			DB_MAP.put(dbName, dbHelper);
		}
		return dbHelper;
	}

	/**
	 * Parses all included config files off the main thread. An include asset that cannot be opened
	 * is logged and skipped, while malformed XML in the index file is rethrown.
	 */
	private class InitDBTask extends AsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			// 删除缓存的配置文件
			CacheUtil.deleteCache(BaseApplication.getInstance(), FILE);
			InputStream is = null;
			try {
				is = BaseApplication.getInstance().getAssets()
						.open(BaseConfig.BATIS_CONFIG_PATH);
				SAXReader reader = new SAXReader();
				Document document = reader.read(is);
				Element root = document.getRootElement();
				List<Element> list = root.elements("include");
				for (Element tmp : list) {
					InputStream in = null;
					try {
						String path = tmp.getText();
						in = BaseApplication.getInstance().getAssets().open(path);
						Object[] result = DBMapConfig.initFromFile(in);
						// A file without a version element yields null and adds nothing to the
						// map.
						if (result != null && 2 == result.length) {
							CONFIG_MAP.put((String) result[0],
									(DBMapConfig) result[1]);
						}
					} catch (IOException e) {
						LogUtil.e(TAG, e.toString(), e);
					} finally {
						FileUtil.closeQuietly(in);
					}
				}
				// 缓存配置文件
				CacheUtil.saveCache(BaseApplication.getInstance(), FILE,
						(Serializable) CONFIG_MAP, Context.MODE_PRIVATE);
			} catch (IOException e) {
				// A missing index asset is only logged; the listener is still called, and the
				// cache has already been deleted.
				LogUtil.e(TAG, e.toString(), e);
			} catch (DocumentException e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			} finally {
				FileUtil.closeQuietly(is);
			}

			return null;
		}

		/**
		 * Runs on the main thread after doInBackground returns normally; the listener fires before
		 * finished is set.
		 */
		@Override
		public void onPostExecute(Object result) {
			if (listener != null) {
				listener.initFinish();
			}
			finished = true;
		}

	}

	/**
	 * Callback on the main thread when the configuration task ends.
	 */
	public interface DBInitFinishListener {
		public void initFinish();
	}
}
