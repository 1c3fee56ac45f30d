/*
 * Parses one database-description XML stream into a DBMapConfig and returns it paired with the
 * database name. The config holds a version number, an alias table of classes, named result
 * mappings and named SQL statements. initFromFile walks the root's children in document order and
 * sends each one by tag to readAlias, readMap or readSqlState. Those methods validate attributes
 * and register entries through add methods that reject duplicate keys. Classes that cannot be
 * resolved during parsing, because a map or params alias is declared later, are filled in on first
 * use by checkParams, checkResult and checkSelect before the beans are prepared for a query.
 */
package com.jalleza.util.android.db.framework;

import com.jalleza.util.android.db.framework.bean.ResultMappingBean;
import com.jalleza.util.android.db.framework.bean.SqlStatementBean;
import com.jalleza.util.android.db.framework.exception.ConflictConfigException;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 
 * 简易ORM框架<LI>
 * 
 * 实现一系列的CRUD操作<LI>
 * 充分利用android本身的sqlite来实现，支持的java类型: int,float,double,long,short,boolean及其包装类,String,Date<LI>
 * 支持多个数据库配置<LI>
 * 推荐使用单例模式<LI>
 * 主要操作数据库的类:DataBaseHelper
 * <P>
 * 
 * 指定asset目录下的几点:<LI>
 * 1.BaseConfig.BATIS_CONFIG_PATH指定的文件:指定了多个xxxxx.xml数据库配置文件<LI>
 * 使用:<include>xxxx.xml</include><LI>
 * 2.xxxx.xml: 为数据库结构配置文件<LI>
 * 其中标签<version>配置数据库版本号 ；标签<alias>配置POJO别名 <LI>
 * ；标签<map>配置ResultMap <LI>
 * ；标签<select>,<select-one>,<update>,<delete>,<insert>配置sql语句 标签内容:sql语句中?以"#{}"替换<LI>
 * 配置要求在以下特殊属性值注意，其他标签按tag标签规范即可 <LI>
 * <alias type="category" class="com.jalleza.eh1.pojo.Category"/> <LI>
 * 
 * <map id="categoryMapper" type="category"> <LI>
 * <item column="" properties="" columnType="" javaType=""/> <LI>
 * </map> <LI>
 * 
 * <select-one id="selectCategoryByGroupId" resultClass="int"> <LI>
 * sql:select * from table where id=#{orderedId}; <LI>
 * </select-one> <LI>
 * 
 * <select-one id="selectCategoryByGroupId" resultMap="categoryMapper"
 * paramsType="cat"> <LI>
 * sql:select * from table where id=#{orderedId}; <LI>
 * </select-one> <LI>
 * 
 * 在<alias>中: <LI>
 * type:自定义类型名, <LI>
 * class:类全路径<LI>
 * <P>
 * 在<map>中: <LI>
 * type或class:<LI>
 * type:alias中定义的类型, <LI>
 * class:类的全路径 <LI>
 * 两种选择指定之一即可 <LI>
 * 在<item>中: <LI>
 * properties:java中属性名 <LI>
 * column:数据库表中列名 <LI>
 * columnType:数据库表中列的类型，默认int <LI>
 * javaType:java中对应属性的类型 <LI>
 * 
 * <P>
 * 在<select-one>中: <LI>
 * resultMap:map中配置的ID,<br>
 * 两种选择指定之一即可 <LI>
 * paramsType:<LI>
 * alias中定义的类型
 * <P>
 * resultClass:<LI>
 * 基本类型或String，与resultMap同时指定时优先使用resultMap <LI> 两种选择指定之一即可
 * 
 * 
 */
public class DBMapConfig implements Serializable {
	private static final String TAG = DBMapConfig.class.getName();
	/**
	 * Element names recognised under the root; readSqlState also stores the statement ones as the
	 * bean's type.
	 */
	public static final String INSERT = "insert";
	public static final String DELETE = "delete";
	public static final String UPDATE = "update";
	public static final String SELECT_ONE = "select-one";
	public static final String SELECT = "select";
	public static final String ALIAS = "alias";
	public static final String MAP = "map";
	public static final String VERSION = "version";

	/**
	 * Stays 0 until a version element sets it from versionCode; DataBaseHelper passes it to the
	 * database helper when opening the database.
	 */
	private int version = 0;

	/**
	 * Alias name to loaded class. A map or statement that names a type before its alias element is
	 * read gets null from here, and the check methods resolve it again later.
	 */
	private Map<String, Class<?>> aliasMap = new HashMap<String, Class<?>>();

	/**
	 * Result mappings by map id; statements refer to them through their resultMap attribute.
	 */
	private Map<String, ResultMappingBean> resultMap = new HashMap<String, ResultMappingBean>();

	/**
	 * Statements by id for all five statement kinds, so one id cannot be reused across a select
	 * and an insert.
	 */
	private Map<String, SqlStatementBean> sqlState = new HashMap<String, SqlStatementBean>();

	/**
	 * 返回的对象数组，其中 <LI>
	 * obj[0]:数据库名 obj[1]:DBMapConfig
	 */

	@SuppressWarnings("unchecked")
	public static Object[] initFromFile(InputStream is)
			throws RuntimeException {
		SAXReader reader = new SAXReader();
		Document document;
		try {
			document = reader.read(is);
			Element root = document.getRootElement();
			List<Element> childElements = root.elements();
			String dbName = null;
			DBMapConfig config = new DBMapConfig();
			// Children are handled strictly in document order, so whether an alias or map is
			// already registered depends on where it appears in the file.
			for (Element tmp : childElements) {
				String name = tmp.getName();
				if (VERSION.equals(name)) {

					// versionCode must be a decimal int; Integer.valueOf throws
					// NumberFormatException for a value such as "1.0", and that exception is not
					// caught here.
					String versionCode = tmp.attributeValue("versionCode");
					if (StringUtil.isEmpty(versionCode)) {
						throw new RuntimeException(
								"version did not contain 'versionCode' attribute");
					} else {
						config.setVersion(Integer.valueOf(versionCode));
					}
					// A second version element overwrites both the version and the database name.
					dbName = tmp.attributeValue("dbName");
					if (StringUtil.isEmpty(dbName)) {
						throw new RuntimeException(
								"version did not contain 'dbName' attribute");
					}
				} else if (ALIAS.equals(name)) {
					readAlias(config, tmp);
				} else if (MAP.equals(name)) {
					readMap(config, tmp);
				} else if (SELECT.equals(name)) {
					readSqlState(config, SELECT, tmp, true);
				} else if (SELECT_ONE.equals(name)) {
					readSqlState(config, SELECT_ONE, tmp, true);
				} else if (UPDATE.equals(name)) {
					readSqlState(config, UPDATE, tmp, false);
				} else if (DELETE.equals(name)) {
					readSqlState(config, DELETE, tmp, false);
				} else if (INSERT.equals(name)) {
					readSqlState(config, INSERT, tmp, false);
				} else {
					// Any other tag, including a misspelled one, aborts parsing of the whole file.
					throw new RuntimeException("unkonw xml element!");
				}
			}

			// Returns null when no version element supplied a name; DataBaseHelper then skips this
			// file.
			return (StringUtil.isNotEmpty(dbName) && config != null) ? new Object[] {
					dbName, config } : null;
		} catch (DocumentException e) {
			// Only a generic message reaches the caller; the parser's detail goes to the log.
			LogUtil.e(TAG, e.toString(), e);
			throw new RuntimeException("error xml file");
		}
	}

	/**
	 * The class is loaded immediately, so a wrong class name fails at parse time, and a repeated
	 * type name fails through addAlias.
	 */
	@SuppressWarnings("unchecked")
	private static void readAlias(DBMapConfig config, Element element)
			throws RuntimeException {
		// 1.检查属性
		String type = element.attributeValue("type");
		if (StringUtil.isEmpty(type)) {
			throw new RuntimeException("alias did not contain type attribute");
		}
		String className = element.attributeValue("class");
		if (StringUtil.isEmpty(className)) {
			throw new RuntimeException("alias did not contain class attribute");
		}
		try {
			config.addAlias(type, Class.forName(className));
		} catch (ClassNotFoundException e) {
			LogUtil.e(TAG, e.toString(), e);
			throw new RuntimeException(e);
		} catch (ConflictConfigException e) {
			LogUtil.e(TAG, e.toString(), e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Builds a ResultMappingBean whose target class comes from the class attribute or from the
	 * alias named by type. Each item child adds one property-to-column entry, then the map is
	 * registered under its id.
	 */
	@SuppressWarnings("unchecked")
	private static void readMap(DBMapConfig config, Element element)
			throws RuntimeException {
		// 1.检查属性
		String id = element.attributeValue("id");
		if (StringUtil.isEmpty(id)) {
			throw new RuntimeException("map did not contain id attribute");
		}
		ResultMappingBean map = new ResultMappingBean();
		String type = element.attributeValue("type");
		String className = element.attributeValue("class");
		// type和class同时存在直接取class
		if (StringUtil.isEmpty(type) && StringUtil.isEmpty(className)) {
			throw new RuntimeException(
					"you should define 'type' or 'class' attribute in the map element");
		}
		if (StringUtil.isNotEmpty(className)) {
			try {
				map.setClazz(Class.forName(className));
			} catch (ClassNotFoundException e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		} else {
			// If the alias is not declared yet, this stores null; type is kept so checkResult or
			// checkSelect can look it up again.
			map.setClazz(config.getAlias(type));
			map.setType(type);
		}
		// Only direct item children are read; a map with none is still registered, with no
		// entries.
		List<Element> list = element.elements("item");
		// 2.检查子属性
		for (Element tmp : list) {
			String column = tmp.attributeValue("column");
			String properties = tmp.attributeValue("properties");
			if (StringUtil.isEmpty(column) || StringUtil.isEmpty(properties)) {
				throw new RuntimeException(
						"the item of the map element should contain 'column' and 'properties' attribute");
			}
			String javaTypeName = tmp.attributeValue("javaType");
			String columnType = tmp.attributeValue("columnType", "int");
			Class javaType = null;
			// A primitive keyword maps to its primitive class. Any other name must load, and a
			// loaded class that is none of the six wrappers or Date is recorded as String, e.g.
			// "java.math.BigDecimal" becomes String.class.
			if (StringUtil.isNotEmpty(javaTypeName)) {
				if ("int".equals(javaTypeName)) {
					javaType = int.class;
				} else if ("float".equals(javaTypeName)) {
					javaType = float.class;
				} else if ("double".equals(javaTypeName)) {
					javaType = double.class;
				} else if ("long".equals(javaTypeName)) {
					javaType = long.class;
				} else if ("short".equals(javaTypeName)) {
					javaType = short.class;
				} else if ("boolean".equals(javaTypeName)) {
					javaType = boolean.class;
				} else {
					try {
						javaType = Class.forName(javaTypeName);
						if (Integer.class != javaType && Float.class != javaType
								&& Double.class != javaType
								&& Long.class != javaType
								&& Short.class != javaType
								&& Boolean.class != javaType
								&& Date.class != javaType) {
							javaType = String.class;
						}
					} catch (ClassNotFoundException e) {
						LogUtil.e(TAG, e.toString(), e);
						throw new RuntimeException(e);
					}
				}
			}
			// An absent javaType defaults to int, matching the columnType default of "int".
			if (javaType == null) {
				javaType = int.class;
			}
			// A conflict reported by addMap aborts parsing, like every other error in this reader.
			try {
				map.addMap(properties, column, javaType, columnType);
			} catch (ConflictConfigException e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		}

		try {
			config.addResultMap(id, map);
		} catch (ConflictConfigException e) {
			LogUtil.e(TAG, e.toString(), e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Turns one statement element into a SqlStatementBean. A statement whose SQL has parameters
	 * must name a params type or class. Read statements (needResult) must also name a resultMap or
	 * a resultClass. The bean is then tagged with its kind and registered under its id.
	 */
	private static void readSqlState(DBMapConfig config, String type,
			Element element, boolean needResult) throws RuntimeException {
		// 1.检查属性
		String sql = element.getText();
		// Line breaks become spaces, so the words on either side of one stay apart. A body of
		// whitespace alone is rejected.
		sql = sql.replace("\n", " ");
		if (StringUtil.isEmpty(sql.trim())) {
			throw new RuntimeException("the sql should be not empty in the '"
					+ type + "' element");
		}
		String id = element.attributeValue("id");
		if (StringUtil.isEmpty(id)) {
			throw new RuntimeException(type + " did not contain 'id' attribute");
		}
		String result = element.attributeValue("resultMap");
		String paramsType = element.attributeValue("paramsType");
		String paramsClass = element.attributeValue("paramsClass");
		String resultClass = element.attributeValue("resultClass");

		SqlStatementBean bean = SqlStatementBean.createSqlBean(sql);
		// A non-empty properties list from createSqlBean means the SQL has parameters, so the
		// params attributes become mandatory.
		if (bean.getPropertiesList().size() > 0) {
			if (StringUtil.isEmpty(paramsType)
					&& StringUtil.isEmpty(paramsClass)) {
				throw new RuntimeException(type
						+ "did not contains 'paramsClass' or 'paramsType' attribute");
			} else {
				// Both attributes may be given, and both are stored; checkParams consults the
				// alias only when no class was set here.
				if (StringUtil.isNotEmpty(paramsType)) {
					bean.setParamsType(paramsType);
					config.getAlias(paramsType);
				}
				if (StringUtil.isNotEmpty(paramsClass)) {
					Class clazz = null;
					// Primitive keywords map to primitive classes; any other value must be a
					// loadable class name such as "java.lang.String".
					if ("int".equals(paramsClass)) {
						clazz = int.class;
					} else if ("float".equals(paramsClass)) {
						clazz = float.class;
					} else if ("char".equals(paramsClass)) {
						clazz = char.class;
					} else if ("double".equals(paramsClass)) {
						clazz = double.class;
					} else if ("long".equals(paramsClass)) {
						clazz = long.class;
					} else if ("boolean".equals(paramsClass)) {
						clazz = boolean.class;
					} else if ("byte".equals(paramsClass)) {
						clazz = byte.class;
					} else if ("short".equals(paramsClass)) {
						clazz = short.class;
					} else {
						try {
							clazz = Class.forName(paramsClass);
						} catch (ClassNotFoundException e) {
							LogUtil.e(TAG, e.toString(), e);
							throw new RuntimeException(e);
						}
					}
					bean.setParamsClazz(clazz);
				}
			}
		}

		// True only for select and select-one; insert, update and delete skip all result handling.
		if (needResult) {
			// DELETE,INSERT,UPDATE 无需配置result
			if (StringUtil.isEmpty(result) && resultClass == null) {
				throw new RuntimeException(type
						+ " did not contain 'resultMap' or 'resultClass' attribute");
			}
			// 优先解析resultMap
			if (StringUtil.isNotEmpty(result)) {

				bean.setResultType(result);
				// The map may be declared later in the file, in which case null is stored here and
				// the check methods look it up again by resultType.
				bean.setMappingBean(config.getResultMap(result));

			} else {

				Class clazz = null;
				if ("int".equals(resultClass)) {
					clazz = int.class;
				} else if ("float".equals(resultClass)) {
					clazz = float.class;
				} else if ("char".equals(resultClass)) {
					clazz = char.class;
				} else if ("double".equals(resultClass)) {
					clazz = double.class;
				} else if ("long".equals(resultClass)) {
					clazz = long.class;
				} else if ("boolean".equals(resultClass)) {
					clazz = boolean.class;
				} else if ("byte".equals(resultClass)) {
					clazz = byte.class;
				} else if ("short".equals(resultClass)) {
					clazz = short.class;
				} else {
					try {
						clazz = Class.forName(resultClass);
					} catch (ClassNotFoundException e) {
						LogUtil.e(TAG, e.toString(), e);
						throw new RuntimeException(e);
					}
				}
				// A scalar result must be a primitive or a class that SqlStatementBean.isPrimitive
				// accepts; anything else is refused, so an entity result has to go through
				// resultMap.
				if (clazz.isPrimitive()
						|| SqlStatementBean.isPrimitive(clazz)) {
					bean.setResultClazz(clazz);
				} else {
					throw new RuntimeException("the resultClass of " + type
							+ " must be primitive class or String");
				}
			}
		}
		
		// Set for every kind, so later code can tell a select bean from an insert bean.
		bean.setType(type);
		try {
			config.addSqlState(id, bean);
		} catch (ConflictConfigException e) {
			LogUtil.e(TAG, e.toString(), e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Resolves a statement's parameter class on first use: if parsing left it null, the alias
	 * named by paramsType is looked up now. It then prepares the bean through
	 * SqlStatementBean.initMethod. It only returns true; every failure is thrown.
	 */
	public static boolean checkParams(DBMapConfig config, String id) {
		SqlStatementBean bean = config.sqlState.get(id);
		if (bean != null && bean.getPropertiesList().size() > 0) {
			if (bean.getParamsClazz() == null) {
				bean.setParamsClazz(config.getAlias(bean.getParamsType()));
			}
			if (bean.getParamsClazz() == null) {
				throw new RuntimeException("can not resolve the alias type: "
						+ bean.getParamsType());
			}
		}
		SqlStatementBean.initMethod(bean);
		return true;
	}

	/**
	 * A statement with neither a resultType nor a mapping bean, such as an insert or a resultClass
	 * select, passes straight through. Otherwise the map is fetched by id if parsing could not
	 * find it and its class is filled from the alias if needed. ResultMappingBean.initMethod then
	 * decides the return value.
	 */
	public static boolean checkResult(DBMapConfig config, String id) {
		SqlStatementBean bean = config.sqlState.get(id);
		if (StringUtil.isEmpty(bean.getResultType())
				&& bean.getMappingBean() == null) {
			return true;
		}
		if (bean.getMappingBean() == null) {
			bean.setMappingBean(config.getResultMap(bean.getResultType()));
		}
		if (bean.getMappingBean() == null) {
			throw new RuntimeException("can not find the map: "
					+ bean.getResultType());
		}
		ResultMappingBean resultMap = bean.getMappingBean();
		if (resultMap.getClazz() == null) {
			resultMap.setClazz(config.getAlias(resultMap.getType()));
		}
		if (resultMap.getClazz() == null) {
			throw new RuntimeException("can not resolve the alias type: "
					+ resultMap.getType());
		}
		
		return ResultMappingBean.initMethod(resultMap);
	}

	/**
	 * Runs the parameter and result checks in one call, but unlike checkResult it always requires
	 * a mapping, so it only succeeds for resultMap-based statements. Unlike checkParams,
	 * initMethod runs only when the SQL has parameters.
	 */
	public static boolean checkSelect(DBMapConfig config, String id) {
		SqlStatementBean bean = config.sqlState.get(id);
		if (bean == null) {
			throw new RuntimeException("can not find the sql: " + id);
		}
		if (bean != null && bean.getPropertiesList().size() > 0) {
			if (bean.getParamsClazz() == null) {
				bean.setParamsClazz(config.getAlias(bean.getParamsType()));
			}
			if (bean.getParamsClazz() == null) {
				throw new RuntimeException("can not resolve the alias type: "
						+ bean.getParamsType());
			}
			SqlStatementBean.initMethod(bean);
		}

		if (bean.getMappingBean() == null) {
			bean.setMappingBean(config.getResultMap(bean.getResultType()));
		}
		if (bean.getMappingBean() == null) {
			throw new RuntimeException("can not find the map: "
					+ bean.getResultType());
		}
		ResultMappingBean resultMap = bean.getMappingBean();
		if (resultMap.getClazz() == null) {
			resultMap.setClazz(config.getAlias(resultMap.getType()));
		}
		if (resultMap.getClazz() == null) {
			throw new RuntimeException("can not resolve the alias type: "
					+ resultMap.getType());
		}
		return ResultMappingBean.initMethod(resultMap);
	}

	/**
	 * Returns the live map itself, which DataBaseHelper reads statements from.
	 */
	public Map<String, SqlStatementBean> getSqlState() {
		return sqlState;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * A second alias with the same name throws instead of replacing the first.
	 */
	public void addAlias(String name, Class clazz)
			throws ConflictConfigException {
		if (aliasMap.containsKey(name)) {
			throw new ConflictConfigException("Conflict alias: " + name);
		}
		aliasMap.put(name, clazz);
	}

	public Class<?> getAlias(String name) {
		return aliasMap.get(name);
	}

	/**
	 * Map ids are unique within one file; a repeat throws.
	 */
	public void addResultMap(String id, ResultMappingBean bean)
			throws ConflictConfigException {
		if (resultMap.containsKey(id)) {
			throw new ConflictConfigException("Conflict ResultMap: " + id);
		}
		resultMap.put(id, bean);
	}

	public ResultMappingBean getResultMap(String id) {
		return resultMap.get(id);
	}

	/**
	 * Statement ids are unique within one file across all kinds; a repeat throws.
	 */
	public void addSqlState(String id, SqlStatementBean bean)
			throws ConflictConfigException {
		if (sqlState.containsKey(id)) {
			throw new ConflictConfigException("Conflict sql id :" + id);
		}
		sqlState.put(id, bean);
	}

	/**
	 * Lets DataBaseHelper find which database declares a statement id.
	 */
	public boolean containsSqlId(String id) {
		return sqlState.containsKey(id);
	}

}
