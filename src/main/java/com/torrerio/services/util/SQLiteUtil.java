package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

/**
 * SQLite工具类
 * <p>
 * 当前提供了获取数据库连接、打开数据库表格、关闭连接等操作
 * </p>
 */
public final class SQLiteUtil {
	/**
	 * SQlite URL 前缀
	 */
	public static final String PREFIX = "jdbc:sqlite:";

	private static final String closeConnFailedKey = "CLOSE_CONN_FAILED";
	private static final String getMetadataFailedKey = "GET_METADATA_FAILED";
	private static final String loadSqliteFailedKey = "LOAD_SQLITE_FAILED";
	private static final String getConnectionFailedKey = "GET_CONNECTION_FAILED";
	private static final String executeQueryFailedKey = "EXECUTE_QUERY_FAILED";
	private static final String executeUpdateFailedKey = "EXECUTE_UPDATE_FAILED";
	private static final String sqliteDriverClassName = "org.sqlite.JDBC";
	private static ResourceManager messages = new ResourceManager("com.torrerio.services.util.SqlLiteResource");

	private static volatile boolean loaded = false;
	private static Object lock = new Object();
	private static LocLogger logger = LogUtil.getLocLogger(SQLiteUtil.class, messages);

	private SQLiteUtil() {
		// 
	}

	/**
	 * 加载 SQlite 驱动
	 * 
	 * @return true if Driver loaded success, else false;
	 */
	public static boolean loadSQLite() {
		// The fast path reads the volatile flag without locking. Only first callers, or callers
		// after a failed load, take the lock.
		return loaded ? loaded : ensureLoaded();
	}

	/**
	 * 确认加载 SQlite 驱动程序
	 * <p>
	 * 先去验证是否已经被载入
	 * </p>
	 * <p>
	 * 若没有被加载则进行加载
	 * </p>
	 * 
	 * @return <code>true</code>为已经载入，否则为<code>false</code>
	 */
	private static boolean ensureLoaded() {
		boolean loaded;
		// Rechecked under the lock so that concurrent first callers load the driver only once. A
		// failed load leaves loaded false, and the next call tries again.
		synchronized (lock) {
			if (!SQLiteUtil.loaded) {
				SQLiteUtil.loaded = loadDriver();
			}
			loaded = SQLiteUtil.loaded;
		}
		return loaded;
	}

	/**
	 * 加载sqlite 驱动程序
	 * <p>
	 * 在特定的 Linux 内核版本下启用纯 Java 实现
	 * </p>
	 * <p>
	 * 若驱动尚未注册则进行注册
	 * </p>
	 * 
	 * @return <code>true</code> 为加载成功，<code>false</code> 为加载失败
	 */
	private static boolean loadDriver() {
		boolean loaded = false;
		try {

			String os = System.getProperty("os.name").toLowerCase();
			String version = System.getProperty("os.version").toLowerCase();
			// 该内核版本下需要设置系统参数sqlite.purejava为true
			if (os.contains("linux") && version.contains("2.6.16.60-0.21-smp")) {
				// Set before Class.forName so it is in place when the driver is loaded.
				System.setProperty("sqlite.purejava", "true");
			}

			// Loading the class registers the driver only on first initialisation. After
			// deregisterDriver the lookup below finds nothing, so a new instance is registered.
			Class.forName(sqliteDriverClassName);
			Driver driver = findSqliteDriver();
			if (driver == null) {
				try {
					DriverManager.registerDriver(new JDBC());
				} catch (SQLException e) {
					logger.error(Tool.getExceptionMsg(messages.getMessage(loadSqliteFailedKey), e));
					// Returns false; loaded has not been set yet.
					return loaded;
				}
			}

			loaded = true;
		} catch (ClassNotFoundException e) {
			logger.error(Tool.getExceptionMsg(messages.getMessage(loadSqliteFailedKey), e));
		}

		return loaded;
	}

	/**
	 * 根据数据库的位置来获取数据库连接
	 * 
	 * @param dbPath
	 *            数据库的路径
	 * @return 数据库的连接
	 */
	public static Connection getConnection(String dbPath) {
		// Passes autoCommit false, unlike the two-argument overload, which passes true. Callers
		// must commit.
		return getConnection(dbPath, false, false);
	}

	/**
	 * 根据数据库的位置和是否只读给定的属性来获取数据库连接
	 * 
	 * @param dbPath
	 *            数据库的路径
	 * @param readOnly
	 *            是否只读
	 * @return 数据库的连接
	 */
	public static Connection getConnection(String dbPath, boolean readOnly) {
		return getConnection(dbPath, readOnly, true);
	}

	/**
	 * 根据数据库的位置、是否只读和是否自动提交的属性来获取数据库的连接
	 * 
	 * @param dbPath
	 *            数据库的路径
	 * @param readOnly
	 *            是否只读
	 * @param autoCommit
	 *            是否自动提交
	 * @return 数据库的连接
	 */
	public static Connection getConnection(String dbPath, boolean readOnly, boolean autoCommit) {
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(readOnly);
		return getConnection(dbPath, autoCommit, config);
	}

	/**
	 * 获取数据库连接
	 * <p>
	 * 先进行数据库的加载
	 * </p>
	 * <p>
	 * 获取连接
	 * </p>
	 * 
	 * @param dbPath
	 *            数据库的路径，为空时使用"../sqlite"
	 * @param autoCommit
	 *            是否自动提交
	 * @param config
	 *            数据库连接配置
	 * @return 数据库的连接
	 */
	public static Connection getConnection(String dbPath, boolean autoCommit, SQLiteConfig config) {
		// The load result is not checked. If loading failed, the connection attempt below fails
		// and null is returned.
		loadSQLite();
		if (dbPath == null || dbPath.isEmpty()) {
			dbPath = "../sqlite";
		}
		Connection connection = null;
		try {
			// The trimmed path follows the prefix, so a relative path stays relative. For example,
			// "data/a.db" gives "jdbc:sqlite:data/a.db".
			connection = DriverManager.getConnection(PREFIX + dbPath.trim(), config.toProperties());
			connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(messages.getMessage(getConnectionFailedKey), e));
		}
		// Null on failure. The caller owns a returned connection and must close it.
		return connection;
	}

	/**
	 * 执行数据库连接的查询方法
	 * 
	 * @param connection
	 *            数据库连接
	 * @param sqlStr
	 *            数据库查询，比如："select * from tableName;"
	 * @return 执行的结果集合
	 */
	public static ResultSet executeQuery(Connection connection, String sqlStr) {
		Statement statement = null;
		ResultSet resultSet = null;
		if (connection != null) {
			try {
				if (!connection.isClosed()) {
					statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					resultSet = statement.executeQuery(sqlStr);
				}
			} catch (SQLException e) {
				logger.error(Tool.getExceptionMsg(messages.getMessage(executeQueryFailedKey) + sqlStr, e));
				resultSet = null;
			}
		}
		// 如果没有查询到结果，将关闭statement
		if (resultSet == null) {
			// The statement is closed only when there is no result set. Otherwise it stays open
			// with the result set, and the caller must close it, reachable via
			// resultSet.getStatement().
			close(statement);
		}
		return resultSet;
	}

	/**
	 * 执行数据库连接的更新操作
	 * <p>
	 * 其中参数sqlStr是SQL语句，比如“insert into table(...)”or"delete from table".
	 * </p>
	 * 
	 * @param connection
	 *            数据库连接器
	 * @param sqlStr
	 *            数据库更新语句，比如"insert into table values(...)"or"delete from table values..."
	 * @return 数据库更新之后的结果，失败时为0
	 */
	public static int executeUpdate(Connection connection, String sqlStr) {
		int result = 0;
		Statement statement = null;

		if (connection != null) {
			try {
				if (!connection.isClosed()) {
					statement = connection.createStatement();
					result = statement.executeUpdate(sqlStr);
					// Commits explicitly, so updates on connections opened with autoCommit false
					// are not left pending; in autoCommit mode the update is already committed.
					if (!connection.getAutoCommit()) {
						connection.commit();
					}
				}
			} catch (SQLException e) {
				// Failure yields 0, the same as an update matching no rows. Only the message and
				// the SQL are logged.
				result = 0;
				logger.error(messages.getMessage(executeUpdateFailedKey) + sqlStr);
			} finally {
				close(statement);
			}
		}
		return result;
	}

	/**
	 * 针对更新字符串数据库操作
	 * <p>
	 * 此处不建议使用，建议使用更新方法来执行更新操作
	 * </p>
	 * 
	 * @param conn
	 *            数据库连接
	 * @param sql
	 *            数据库更新语句，比如"insert into table values(?,?,?)"
	 * @param updateData
	 *            String类型的数组
	 * @return 是否执行成功，<code>true</code>为成功，其他为<code>false</code>
	 */
	public static boolean executeUpdateString(Connection conn, String sql, String[] updateData) {

		boolean bRet = true;
		PreparedStatement statement = null;
		// Null or empty data does nothing and still reports true.
		if (null != updateData && updateData.length > 0) {
			try {
				statement = conn.prepareStatement(sql);
				if (statement != null) {
					for (int i = 0; i < updateData.length; i++) {
						// JDBC parameters are 1-based, so updateData[i] binds to placeholder i +
						// 1.
						statement.setString(i + 1, updateData[i]);
					}
					statement.executeUpdate();
				}
				// The commit runs even when prepareStatement returned null, unless in autoCommit mode.
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			}
			catch (SQLException sqlE) {
				bRet = false;
				logger.error(Tool.getExceptionMsg(messages.getMessage(executeUpdateFailedKey) + sql, sqlE));
			} finally {
				close(statement);
			}

		}
		return bRet;

	}

	/**
	 * 验证数据库连接中是否存在指定的表格
	 * 
	 * @param connection
	 *            数据库连接器
	 * @param tableName
	 *            表格名称
	 * @return <code>true</code>，存在；否则表不存在
	 */
	public static boolean isTableExisted(Connection connection, String tableName) {
		boolean isExisted = false;
		ResultSet rSet = null;
		// The label lets the catch leave the block. The finally still closes the result set and
		// commits before false is returned.
		lookup: {
			if (connection != null) {
				try {
					if (!connection.isClosed()) {
						DatabaseMetaData metaData = connection.getMetaData();
						// getTables treats tableName as a pattern, so "_" and "%" act as
						// wildcards.
						rSet = metaData.getTables(null, null, tableName, null);
						isExisted = rSet.next();
					}
				} catch (SQLException e) {
					logger.error(messages.getMessage(getMetadataFailedKey));
					break lookup;
				} finally {
					close(rSet);
					// The commit runs whether or not the lookup failed.
					commitQuietly(connection);
				}
			}
		}

		return isExisted;
	}

	/**
	 * 提交数据库连接的commit操作
	 * <p>
	 * 此方法不会出现异常
	 * </p>
	 * 
	 * @param connection
	 *            数据库连接器
	 */
	public static void commitQuietly(Connection connection) {
		try {
			// Skipped in autocommit mode. Any SQLException is logged only at debug level.
			if (connection != null && !connection.getAutoCommit()) {
				connection.commit();
			}
		} catch (SQLException e) {
			logger.debug(e.getMessage(), e);
		}
	}

	/**
	 * 查询指定表的列名是否存在
	 * 
	 * @param connection
	 *            数据库连接器
	 * @param tableName
	 *            数据库中的表格名称
	 * @param columnName
	 *            数据库中表格指定的列名称
	 * @return <code>true</code>，则表示存在；否则表不存在
	 */
	public static boolean isColumnExisted(Connection connection, String tableName, String columnName) {
		boolean isExisted = false;
		ResultSet rSet = null;
		lookup: {
			if (connection != null) {
				try {
					if (!connection.isClosed()) {
						DatabaseMetaData metaData = connection.getMetaData();
						rSet = metaData.getColumns(null, null, tableName, columnName);
						isExisted = rSet.next();
					}
				} catch (SQLException e) {
					logger.error(messages.getMessage(getMetadataFailedKey));
					break lookup;
				} finally {
					close(rSet);
					commitQuietly(connection);
				}
			}
		}
		return isExisted;
	}

	/**
	 * 关闭数据库的连接
	 * <p>
	 * 如果数据库的连接已经关闭，则不做任何操作
	 * </p>
	 * 
	 * @param connection
	 *            数据库连接器
	 */
	public static void close(Connection connection) {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(messages.getMessage(closeConnFailedKey), e));
		}
	}

	/**
	 * 关闭查询的结果集
	 * 
	 * @param resultSet
	 *            查询的结果集
	 */
	public static void close(ResultSet resultSet) {
		try {
			if (null != resultSet) {
				resultSet.close();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close Resultset!", e));
		}
	}

	/**
	 * 关闭查询的结果集合和查询语句以及数据库连接操作
	 * 
	 * @param resultSet
	 *            查询的结果集
	 * @param statement
	 *            具体的数据库语句的执行
	 * @param connection
	 *            数据库的连接
	 */
	public static void close(ResultSet resultSet, Statement statement, Connection connection) {
		// Nested finally blocks make every close run, even if an earlier one throws a runtime
		// exception.
		try {
			close(resultSet);
		} finally {
			try {
				close(statement);
			} finally {
				close(connection);
			}
		}
	}

	/**
	 * 关闭数据库查询语句的执行
	 * 
	 * @param statement
	 *            具体的执行的语句
	 */
	public static void close(Statement statement) {
		try {
			if (null != statement) {
				statement.close();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close Statement!", e));
		}
	}

	/**
	 * 关闭预编译的sql语句
	 * 
	 * @param statement
	 *            预编译的sql语句
	 */
	public static void close(PreparedStatement statement) {
		try {
			if (null != statement) {
				statement.close();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close PreparedStatement!", e));
		}
	}

	/**
	 * 取消加载 Sqlite 驱动
	 */
	public static void deregisterDriver() {
		Driver driver = findSqliteDriver();
		if (driver != null) {
			try {
				DriverManager.deregisterDriver(driver);
			} catch (SQLException e) {
				logger.error("Exception caught while deregistering the JDBC drivers");
			}
		}
		// Cleared even when no driver was found or deregistration failed, so the next loadSQLite
		// loads again.
		loaded = false;
	}

	private static Driver findSqliteDriver() {
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		while (drivers.hasMoreElements()) {
			Driver driver = drivers.nextElement();
			// Compared by class name rather than by type, which also matches a driver loaded by
			// another class loader.
			if (driver.getClass().getName().equals(sqliteDriverClassName)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * 转换数据库相对位置
	 * <p>
	 * 必要时创建数据库文件所在的目录
	 * </p>
	 * 
	 * @param connectionString 数据库连接URL
	 * @return 准备可用的数据库连接URL
	 */
	public static String convertRelativePath(String connectionString) {

		// 计算相对路径
		int index = connectionString.indexOf(PREFIX);
		if (index != -1) {
			int lastIndex = (index + PREFIX.length());
			// Everything after the prefix is taken as the path. For example,
			// "jdbc:sqlite:data/a.db" gives "data/a.db", which Tool.getApplicationPath then
			// resolves.
			String dbPath = connectionString.substring(lastIndex);
			dbPath = Tool.getApplicationPath(dbPath);
			File file = new File(dbPath);
			File parent = file.getParentFile();
			// Missing parent directories are created; an IOException becomes
			// IllegalStateException.
			if (!parent.exists()) {
				try {
					FileUtils.forceMkdir(parent);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			connectionString = PREFIX + "/" + dbPath;
		}
		// A string without the prefix is returned unchanged.
		return connectionString;
	}

}
