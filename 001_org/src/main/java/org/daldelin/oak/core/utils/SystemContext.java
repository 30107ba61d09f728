/*
 * Gives each instance access to named settings, a database connection and a JNDI context, and
 * builds and caches the connection and context on first use. All settings go through one
 * `Environment` object that is shared by every instance, loaded once by class name from a system
 * property. Each lookup is keyed by this instance's `environmentID`. `getDatabaseConnection` and
 * `getJNDIContext` use those settings to load and open implementation classes by reflection. They
 * keep the result until a setter or a detach method replaces or clears it. The overloads that take
 * an id ignore it and share the single cached object.
 */
package org.daldelin.oak.core.utils;

import java.sql.SQLException;

import javax.naming.Context;

import org.daldelin.oak.core.connection.database.DatabaseConnection;

public class SystemContext implements GenericContext {
    /**
     * Read from system properties once, in the static initializer; changing it after the class is
     * loaded has no effect.
     */
    public static final String ENVIRONMENT_CLASSNAME_KEY
            = "oak.EnvironmentClass";

    public static final String DEFAULT_ENVIRONMENT_CLASSNAME
            = "org.daldelin.oak.core.utils.DefaultEnvironment";

    //
    // Keys for JNDIContextFactory ----
    //

    public static final String JNDICONTEXTFACTORY_CLASSNAME_KEY
            = "oak.JNDIContextFactoryClass";

    public static final String DEFAULT_JNDICONTEXTFACTORY_CLASSNAME
            = "org.daldelin.oak.core.utils.DefaultJNDIContextFactory";

    //
    // Keys for DB connections ----
    //

    /**
     * データベース接続処理に使用する <code>DatabaseConnection</code>
     * インターフェイス実現クラスの指定に用いるキーです。
     *
     * <p>当該プロパティがない場合, DEFAULT_DBCONNECTION_CLASSNAME の
     * クラスが使用されます。</p>
     */
    public static final String DBCONNECTION_CLASSNAME_KEY
            = "oak.DatabaseConnectionClass";

    public static final String DEFAULT_DBCONNECTION_CLASSNAME
            = "org.daldelin.oak.core.connection.database.DefaultDatabase";

    public static final String DB_DRIVER_KEY = "oak.DbDriver";

    public static final String DB_URL_KEY = "oak.DbUrl";

    /**
     * データベース接続（DataSource未使用時）のユーザー名を設定します。
     * <p>
     * {@link SystemContext#getDatabaseConnection()}
     * </p>
     */
    public static final String DB_USER_KEY = "oak.DbUser";

    /**
     * データベース接続（DataSource未使用時）のパスワードを設定します。
     * <p>
     * {@link SystemContext#getDatabaseConnection()}
     * </p>
     */
    public static final String DB_PASSWORD_KEY = "oak.DbPassword";

    /**
     * データベース接続時のデータソース名を設定します。
     */
    public static final String DB_DATASOURCE_KEY = "oak.DbDataSource";

    //
    // Keys for JNDI connections ----
    //

    /**
     * <p>JNDI 接続登録のファクトリー・クラス名を設定するキーです。</p>
     */
    public static final String JNDI_INITIAL_CONTEXT_FACTORY
            = "oak.JNDIInitialContextFactory";

    /**
     * J2EE アプリケーション・サーバーへ接続するときのサーバー URL
     * が設定されます。
     */
    public static final String JNDI_URL_KEY = "oak.JNDIUrl";

    /**
     * Java2EE アプリケーション・サーバー接続時のユーザー名を設定します。
     */
    public static final String JNDI_USER_KEY = "oak.JNDIUser";

    /**
     * Java2EE アプリケーション・サーバー接続時のパスワードを設定します。
     */
    public static final String JNDI_PASSWORD_KEY = "oak.JNDIPassword";

    /**
     * One instance is shared by every `SystemContext`; settings are kept apart only by the
     * `environmentID` passed with each call.
     */
    protected static final Environment environment;

    static {
        String environmentClass = System.getProperties().getProperty(
                ENVIRONMENT_CLASSNAME_KEY,
                DEFAULT_ENVIRONMENT_CLASSNAME);

        try {
            // A failure here aborts class loading, so the class cannot be used at all: Java raises
            // `ExceptionInInitializerError`, and `NoClassDefFoundError` on later use.
            environment = (Environment)
                              Class.forName(environmentClass).newInstance();
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Passed to every `Environment` lookup; the no-argument constructor leaves it null.
     */
    protected String environmentID = null;

    /**
     * Both `transient` fields are left out of Java serialization, so after deserialization they
     * are null and are rebuilt on next use.
     */
    protected transient DatabaseConnection db = null;

    /**
     * Java2EE アプリケーション・サーバーへの接続情報を保持します．
     */
    protected transient Context initialContext = null;

    /**
     * コマンドによる実行時の引数引渡しの手段を提供します
     */
    protected String[] args = null;

    /**
     * デフォルトのフレームワーク用コンテキストを生成します。<br>
     * 生成したコンテキスト・オブジェクトはそのインスタンスのみ有効です。
     */
    public SystemContext() {
    }

    public SystemContext(String name) {
        this.environmentID = name;
    }

    /**
     * 環境変数の現在値を取得します。
     */
    public String getEnvironment(String key) {
        return environment.getLocalProperty(this.environmentID, key);
    }

    public String getEnvironment(String key, String defaultValue) {
        return environment.getLocalProperty(
            this.environmentID, key, defaultValue);
    }

    /**
     * 環境変数の値を変更します。
     */
    public void setEnvironment(String key, String value) {
        environment.setLocalProperty(this.environmentID, key, value);
    }

    public DatabaseConnection getDatabaseConnection() {
        // A cached connection is returned without checking it again or reading any setting.
        if (this.db != null) {
            return this.db;
        }

        String driver;
        // The driver setting is required even when a DataSource name is used.
        if ((driver = this.getEnvironment(DB_DRIVER_KEY)) == null) {
            throw new RuntimeException("JDBC driver not specified.");
        }

        String dbclassName;
        dbclassName = this.getEnvironment(
            DBCONNECTION_CLASSNAME_KEY, DEFAULT_DBCONNECTION_CLASSNAME);

        // kept local until fully opened, so a failed attempt is not cached
        DatabaseConnection connection;
        try {
            // The configured class needs a public no-argument constructor; any failure is rethrown
            // keeping only the message.
            connection = (DatabaseConnection)Class.forName(dbclassName).newInstance();
        }
        catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }

        try {
            connection.loadDriver(driver);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }

        String dataSourceName;
        // A blank name such as "  " counts as absent, and the URL route is used instead.
        if ((dataSourceName = this.getEnvironment(DB_DATASOURCE_KEY))
                == null || dataSourceName.trim().length() <= 0) {
            String url;
            if ((url = this.getEnvironment(DB_URL_KEY)) == null) {
                throw new RuntimeException("URL and DataSource not specified.");
            }

            // may be unnecessary "user" and "password"
            String user = this.getEnvironment(DB_USER_KEY);
            String pass = this.getEnvironment(DB_PASSWORD_KEY);

            try {
                // The user and password are passed only when both are set; if only one is set, the
                // connection is opened with the URL alone.
                if (user != null && pass != null) {
                    connection.open(url, user, pass);
                }
                else {
                    connection.open(url);
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        else {
            try {
                connection.openDataSource(dataSourceName);
            }
            catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        this.db = connection;
        return this.db;
    }

    /**
     * IDを指定した状態でのDatabaseConnection取得.<br>
     * 複数のDB接続を使い分ける事を想定したメソッドですが，
     * 現状ではidに応じた選択はできないため，通常の
     * DatabaseConnectionが返されます。
     */
    public DatabaseConnection getDatabaseConnection(String id)
            throws SQLException {
        return getDatabaseConnection();
    }

    /**
     * Replaces the cached connection; the next `getDatabaseConnection` returns this object without
     * reading the driver or URL settings.
     */
    public void setDatabaseConnection(DatabaseConnection db) {
        this.db = db;
    }

    /**
     * IDを指定した状態でのDatabaseConnection登録.<br>
     * 現状ではidに応じたオブジェクト管理はできないため，
     * 通常のsetDatabaseConnectionが呼ばれます。
     */
    public void setDatabaseConnection(String id, DatabaseConnection dbc) {
        setDatabaseConnection(dbc);
    }

    public void detachDatabaseConnection() {
        // Only drops the reference; nothing here closes the connection, and the next
        // `getDatabaseConnection` opens a new one.
        this.db = null;
    }

    /**
     * IDを指定した状態でのDatabaseConnection消去.<br>
     * ただしidは無視されます。
     */
    public void detachDatabaseConnection(String id) {
        detachDatabaseConnection();;
    }

    public Context getJNDIContext() {
        // Built only once per instance; the four settings are passed to the factory as they are,
        // even if null.
        if (this.initialContext == null) {
            String factoryClassName;
            
            factoryClassName = this.getEnvironment(
                SystemContext.JNDICONTEXTFACTORY_CLASSNAME_KEY,
                SystemContext.DEFAULT_JNDICONTEXTFACTORY_CLASSNAME);


            try {
                JNDIContextFactory jndiContextFactory
                    = (JNDIContextFactory)
                          Class.forName(factoryClassName).newInstance();

                this.initialContext =
                    jndiContextFactory.create(
                        this.getEnvironment(
                                 SystemContext.JNDI_INITIAL_CONTEXT_FACTORY),
                        this.getEnvironment(
                                 SystemContext.JNDI_URL_KEY),
                        this.getEnvironment(
                                 SystemContext.JNDI_USER_KEY),
                        this.getEnvironment(
                                 SystemContext.JNDI_PASSWORD_KEY)
                    );
            }
            catch (Throwable e) {
                // Any failure, including a bad factory class name, becomes a `RuntimeException`
                // that keeps only the message.
                throw new RuntimeException(e.getMessage());
            }
        }

        return this.initialContext;
    }

    /**
     * IDを指定した状態でのJNDIContext取得.<br>
     * ただしidは無視されます。
     */
    public Context getJNDIContext(String id) {
        return getJNDIContext();
    }

    public void detachJNDIContext() {
        // Clearing the cache makes the next `getJNDIContext` read the settings again and build a
        // new context.
        this.initialContext = null;
    }

    /**
     * IDを指定した状態でのJNDIContext消去.<br>
     * ただしidは無視されます。
     */
    public void detachJNDIContext(String id) {
        detachJNDIContext();
    }
}
