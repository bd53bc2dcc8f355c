/*
 * Stand-in for Microsoft SQL Server, which can't run here: a TDS listener on 127.0.0.1 that the
 * unchanged jTDS 1.3.1 driver connects to. Each statement runs on an embedded H2 database
 * (MODE=MSSQLServer, case-insensitive identifiers), one per DatabaseName. A database is created on
 * its first use: a name starting with "PrmWorksM" (the licence/management database) gets
 * src/main/sql/schema-m.sql, any other name the company schema src/main/sql/schema.sql, plus the
 * seed script if one is set. Any user and password are accepted.
 *
 * Tests: SqlServerStandIn.start(0) (a free port), port(), open("A") for rows, reset(), stop().
 * Start command: SqlServerStandIn [port [seed script]] (default 1433 and stubs/data/sample.sql).
 */
package stubs.sqlserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class SqlServerStandIn {

    private static final String H2_SETTINGS = ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"
            + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";

    private final ServerSocket listener;
    private final Path companySchema, managementSchema;
    private Path seed;
    /** H2 URL of each database made so far, by lower-case name (database names are case-insensitive). */
    private final Map<String, String> databases = new HashMap<>();
    private int generation;

    private SqlServerStandIn(int port, Path companySchema, Path managementSchema) throws IOException {
        this.companySchema = companySchema;
        this.managementSchema = managementSchema;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "sqlserver-standin-" + port());
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on 127.0.0.1:port (0 = a free port), with the schemas in src/main/sql. */
    public static SqlServerStandIn start(int port) throws IOException {
        return new SqlServerStandIn(port, Paths.get("src/main/sql/schema.sql"), Paths.get("src/main/sql/schema-m.sql"));
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Also runs this script (INSERTs) into every company database made from now on. */
    public synchronized SqlServerStandIn seed(Path script) {
        seed = script;
        return this;
    }

    /** Stops listening; the databases are dropped. */
    public void stop() throws IOException {
        listener.close();
        reset();
    }

    /** Drops every database: each is made again, with its schema, on its next use. */
    public synchronized void reset() {
        for (String url : databases.values()) {
            try (Connection c = h2(url)) {
                c.createStatement().execute("SHUTDOWN");
            } catch (SQLException e) {
                // already gone
            }
        }
        databases.clear();
        generation++;
    }

    /** A direct (H2) connection to a database, made with its schema if it is new; the caller closes it. */
    public Connection open(String database) throws SQLException {
        return h2(url(database));
    }

    /** Runs a T-SQL script (statements as the stand-in takes them) in each of these databases. */
    public void load(Path script, String... names) throws SQLException {
        for (String name : names) {
            try (Connection c = open(name)) {
                run(c, script);
            }
        }
    }

    private synchronized String url(String database) throws SQLException {
        String key = database.toLowerCase(Locale.ROOT);
        String url = databases.get(key);
        if (url == null) {
            url = "jdbc:h2:mem:standin" + generation + "_" + key.replaceAll("\\W", "_") + H2_SETTINGS;
            try (Connection c = h2(url)) {
                boolean management = key.startsWith("prmworksm");
                run(c, management ? managementSchema : companySchema);
                if (!management && seed != null) run(c, seed);
            }
            databases.put(key, url);
        }
        return url;
    }

    private static Connection h2(String url) throws SQLException {
        return new org.h2.Driver().connect(url, new Properties());
    }

    private static void run(Connection c, Path script) throws SQLException {
        String sql;
        try {
            sql = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("Cannot read " + script.toAbsolutePath(), e);
        }
        List<Object> ignored = new ArrayList<>();
        try {
            new Session(c).runAll(sql, Session.NO_PARAMS, ignored);
        } catch (SQLException e) {
            throw new SQLException(script + ": " + e.getMessage(), e);
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                Thread t = new Thread(new TdsConnection(this, client), "sqlserver-standin-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1433;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/data/sample.sql");
        SqlServerStandIn server = start(port).seed(seed);
        System.out.println("SQL Server stand-in on 127.0.0.1:" + server.port() + " (H2), sample data from " + seed);
        Thread.currentThread().join();
    }
}
