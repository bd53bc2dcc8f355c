/*
 * Stand-in for Microsoft SQL Server (part of the SQL Server stand-in in stubs/, see SqlServerStandIn):
 * one client session on one H2 database. Runs the statements of a T-SQL batch one by one (IF … ELSE,
 * SET, BEGIN/COMMIT/ROLLBACK TRAN handled here, the rest rewritten by Tsql and run by H2) and
 * collects each statement's result set or update count.
 */
package stubs.sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Session implements AutoCloseable {

    static final Object[] NO_PARAMS = {};

    final Connection h2;
    /** A BEGIN TRAN switched autocommit off; its COMMIT or ROLLBACK switches it back on. */
    private boolean explicitTran;
    private int lastCount;

    Session(Connection h2) {
        this.h2 = h2;
    }

    /**
     * Runs every statement of sql. Each adds to outcomes a TdsOut.Table (a result set), an Integer
     * (rows changed) or null (a statement that counts nothing). The first error stops the batch.
     */
    void runAll(String sql, Object[] params, List<Object> outcomes) throws SQLException {
        for (List<Tsql.Tok> st : Tsql.split(sql)) run(st, params, outcomes);
    }

    private void run(List<Tsql.Tok> st, Object[] params, List<Object> outcomes) throws SQLException {
        String text = Tsql.text(st).replaceAll("\\s+", " ").toUpperCase();
        switch (Tsql.firstWord(st)) {
            case "IF":
                List<List<Tsql.Tok>> parts = Tsql.ifParts(st);
                if (parts == null) throw new SQLException("Incorrect syntax near 'IF'.");
                List<Tsql.Tok> cond = new ArrayList<>();
                cond.add(new Tsql.Tok('w', "SELECT CASE WHEN "));
                cond.addAll(parts.get(0));
                cond.add(new Tsql.Tok('w', " THEN 1 ELSE 0 END"));
                List<Object> answer = new ArrayList<>();
                run(cond, params, answer);
                boolean yes = ((Number) ((TdsOut.Table) answer.get(0)).rows.get(0)[0]).intValue() == 1;
                List<Tsql.Tok> branch = parts.get(yes ? 1 : 2);
                if (branch != null) run(branch, params, outcomes);
                return;
            case "SET": // session options; only implicit transactions matter here
                if (text.startsWith("SET IMPLICIT_TRANSACTIONS ")) h2.setAutoCommit(text.endsWith("OFF"));
                outcomes.add(null);
                return;
            case "BEGIN":
                if (h2.getAutoCommit()) {
                    h2.setAutoCommit(false);
                    explicitTran = true;
                }
                outcomes.add(null);
                return;
            case "COMMIT":
            case "ROLLBACK":
                endTransaction(text.startsWith("COMMIT"));
                outcomes.add(null);
                return;
            case "EXEC":
            case "EXECUTE":
                if (!text.contains("SP_UNPREPARE")) throw new SQLException("Could not find stored procedure '" + text + "'.", "42000", 2812);
                outcomes.add(null);
                return;
            default:
                Tsql.H2Sql q = Tsql.rewrite(st, params, lastCount);
                try (PreparedStatement ps = h2.prepareStatement(q.toString())) {
                    for (int i = 0; i < q.binds.size(); i++) ps.setObject(i + 1, q.binds.get(i));
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            outcomes.add(TdsOut.Table.read(rs));
                        }
                    } else if (Arrays.asList("INSERT", "UPDATE", "DELETE", "MERGE").contains(Tsql.firstWord(st))) {
                        lastCount = ps.getUpdateCount();
                        outcomes.add(lastCount);
                    } else {
                        outcomes.add(null);
                    }
                }
        }
    }

    /** COMMIT or ROLLBACK of the open transaction, if any (jTDS's "IF @@TRANCOUNT > 0 COMMIT TRAN"). */
    void endTransaction(boolean commit) throws SQLException {
        if (commit) h2.commit();
        else h2.rollback();
        if (explicitTran) {
            explicitTran = false;
            h2.setAutoCommit(true);
        }
    }

    /** Like a client that disconnects: an open transaction is rolled back. */
    @Override
    public void close() {
        try {
            if (!h2.getAutoCommit()) h2.rollback();
            h2.close();
        } catch (SQLException e) {
            // the database may already be shut down
        }
    }

    /** The SQL Server error number for an H2 error (208 and 207 are what callers look for in messages). */
    static int errorNumber(SQLException e) {
        switch (e.getErrorCode()) {
            case 42102: case 42103: case 42104: return 208;
            case 42122: return 207;
            case 23505: return 2627;
            case 2812: return 2812;
            default: return 50000;
        }
    }

    /** The error text as SQL Server words it for missing tables and columns, else H2's text without the SQL. */
    static String errorMessage(SQLException e) {
        String m = String.valueOf(e.getMessage());
        int cut = m.indexOf("; SQL statement:");
        if (cut >= 0) m = m.substring(0, cut);
        m = m.replaceAll(" \\[\\d+-\\d+]$", "");
        int q1 = m.indexOf('"'), q2 = m.indexOf('"', q1 + 1);
        String name = q1 >= 0 && q2 > q1 ? m.substring(q1 + 1, q2) : "";
        name = name.substring(name.lastIndexOf('.') + 1);
        switch (errorNumber(e)) {
            case 208: return "Invalid object name '" + name + "'.";
            case 207: return "Invalid column name '" + name + "'.";
            default: return m;
        }
    }
}
