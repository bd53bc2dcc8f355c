/*
 * Stand-in for Microsoft SQL Server (part of the SQL Server stand-in in stubs/, see SqlServerStandIn):
 * one TDS 7.1 client connection as the jTDS 1.3.1 driver speaks it: LOGIN7, SQL batches, RPC calls
 * (sp_prepare / sp_execute / sp_executesql and the server cursor procedures that scrollable result
 * sets use) and attention. Statements run in a Session on the H2 database named at login.
 */
package stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TdsConnection implements Runnable {

    private static final int SP_CURSOROPEN = 2, SP_CURSORPREPARE = 3, SP_CURSOREXECUTE = 4, SP_CURSORUNPREPARE = 6,
            SP_CURSORFETCH = 7, SP_CURSORCLOSE = 9, SP_EXECUTESQL = 10, SP_PREPARE = 11, SP_EXECUTE = 12, SP_UNPREPARE = 15;
    /** Cursor fetch types (sp_cursorfetch). */
    private static final int FIRST = 1, NEXT = 2, PREVIOUS = 4, LAST = 8, ABSOLUTE = 16, RELATIVE = 32, INFO = 256;
    /** jTDS's own texts for commit() and rollback(). */
    private static final Pattern END_TRAN = Pattern.compile(
            "(?i)IF @@TRANCOUNT > 0 (COMMIT|ROLLBACK) TRAN( SET IMPLICIT_TRANSACTIONS OFF)?");
    /** windows-1253: the code page of the Greek collation announced at login, used for varchar parameters. */
    private static final Charset GREEK = Charset.forName("windows-1253");

    /** A static server cursor: all rows of its query and the first row of the block last fetched (0 = before the first). */
    private static final class Cursor {
        final TdsOut.Table table;
        int pos, lastRows;

        Cursor(TdsOut.Table table) {
            this.table = table;
        }
    }

    private final SqlServerStandIn server;
    private final Socket socket;
    private final TdsOut tds = new TdsOut();
    private Session session;
    /** sp_prepare and sp_cursorprepare handles of this connection, with their SQL. */
    private final Map<Integer, String> prepared = new HashMap<>();
    private final Map<Integer, Cursor> cursors = new HashMap<>();
    private int nextHandle = 1;

    TdsConnection(SqlServerStandIn server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                byte[] part = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
                in.readFully(part);
                message.write(part);
                if ((header[1] & 1) == 0) continue;
                byte[] payload = message.toByteArray();
                message.reset();
                switch (header[0]) {
                    case 0x10: login(payload); break;
                    case 0x01: batch(new String(payload, StandardCharsets.UTF_16LE)); break;
                    case 0x03: rpc(new Reader(payload)); break;
                    // An attention gets an immediate DONE with the attention bit and cancels
                    // nothing, unlike SQL Server, which stops the running request. Here each
                    // message is handled to its end before the next is read, so no statement is
                    // running at that point.
                    case 0x06: tds.done(TdsOut.DONE, 0x20, 0, 0); break;
                    default:
                        tds.error(50000, "Unsupported TDS message type " + header[0]);
                        tds.done(TdsOut.DONE, TdsOut.ERROR, 0, 0);
                }
                tds.send(out);
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            if (session != null) session.close();
        }
    }

    /**
     * Only the database name is read from LOGIN7. User name and password are never checked here,
     * and any requested packet size is ignored, unlike SQL Server, which rejects a login it cannot
     * authenticate.
     */
    private void login(byte[] p) {
        int offset = (p[68] & 0xFF) | (p[69] & 0xFF) << 8, length = (p[70] & 0xFF) | (p[71] & 0xFF) << 8;
        String database = new String(p, offset, 2 * length, StandardCharsets.UTF_16LE);
        // An empty database name opens master here, whereas SQL Server falls back to the login's
        // default database.
        if (database.isEmpty()) database = "master";
        try {
            session = new Session(server.open(database));
            tds.loginReply(database);
        } catch (SQLException e) {
            tds.error(4060, "Cannot open database \"" + database + "\" requested by the login. " + e.getMessage());
            tds.done(TdsOut.DONE, TdsOut.ERROR, 0, 0);
        }
    }

    private void batch(String sql) {
        String text = sql.trim().replaceAll("\\s+", " ");
        List<Object> outcomes = new ArrayList<>();
        try {
            Matcher end = END_TRAN.matcher(text);
            if (text.toUpperCase().startsWith("SELECT @@MAX_PRECISION")) {
                // jTDS's first batch after login: the decimal precision it may use
                TdsOut.Table t = new TdsOut.Table();
                t.cols.add(new TdsOut.Col("", 0x26, 1, 0, 0, false, false));
                t.rows.add(new Object[]{38});
                outcomes.add(t);
            } else if (end.matches()) {
                session.endTransaction(end.group(1).equalsIgnoreCase("COMMIT"));
                if (end.group(2) != null) session.h2.setAutoCommit(true);
            } else {
                session.runAll(sql, Session.NO_PARAMS, outcomes);
            }
            results(outcomes, TdsOut.DONE);
            if (outcomes.isEmpty()) tds.done(TdsOut.DONE, 0, 0, 0);
        } catch (SQLException e) {
            results(outcomes, TdsOut.DONE);
            error(e, TdsOut.DONE);
        }
    }

    private void results(List<Object> outcomes, int doneToken) {
        for (Object o : outcomes) tds.result(o, doneToken);
    }

    private void error(SQLException e, int doneToken) {
        tds.error(Session.errorNumber(e), Session.errorMessage(e));
        tds.done(doneToken, TdsOut.ERROR, 0, 0);
    }

    /** One RPC message: one or more procedure calls, separated by 0x80. */
    private void rpc(Reader r) {
        while (r.more()) {
            int nameLength = r.u16(); // jTDS calls the system procedures by number (0xFFFF, id)
            String name = nameLength == 0xFFFF ? null : r.text(2 * nameLength, StandardCharsets.UTF_16LE);
            int proc = name == null ? r.u16() : -1;
            // The option flags are read and dropped, so RPC options have no effect here, unlike
            // SQL Server.
            r.u16(); // option flags
            List<Object> args = new ArrayList<>();
            while (r.more() && r.peek() != 0x80) args.add(r.param());
            if (r.more()) r.u8();
            try {
                call(proc, name, args);
            } catch (SQLException e) {
                error(e, TdsOut.DONEPROC);
            }
        }
    }

    private void call(int proc, String name, List<Object> a) throws SQLException {
        switch (proc) {
            case SP_PREPARE:
            case SP_CURSORPREPARE:
                int handle = nextHandle++;
                prepared.put(handle, (String) a.get(2));
                tds.returnStatus(0);
                tds.returnValue(handle);
                if (proc == SP_CURSORPREPARE) {
                    // The cursor type and concurrency are always reported as static and read-only,
                    // whatever the client asked for. SQL Server returns the options it actually
                    // granted.
                    tds.returnValue(8); // static cursor
                    tds.returnValue(1); // read only
                }
                break;
            case SP_EXECUTE:
                execute(statement(a.get(0)), a.subList(1, a.size()));
                return;
            case SP_EXECUTESQL:
                execute((String) a.get(0), a.subList(2, a.size()));
                return;
            case SP_CURSOREXECUTE:
                openCursor(statement(a.get(0)), a.subList(5, a.size()));
                return;
            case SP_CURSOROPEN:
                openCursor((String) a.get(1), a.subList(Math.min(6, a.size()), a.size()));
                return;
            case SP_CURSORFETCH:
                fetch(a);
                return;
            case SP_CURSORCLOSE:
                cursors.remove(a.get(0));
                tds.returnStatus(0);
                break;
            case SP_UNPREPARE:
            case SP_CURSORUNPREPARE:
                prepared.remove(a.get(0));
                tds.returnStatus(0);
                break;
            default:
                // Only system procedures called by number are known here. Any procedure called by
                // name fails with error 2812, while SQL Server would run one that exists.
                throw new SQLException("Could not find stored procedure '" + (name == null ? "#" + proc : name) + "'.", "42000", 2812);
        }
        tds.done(TdsOut.DONEPROC, 0, 0xE0, 0);
    }

    private String statement(Object handle) throws SQLException {
        String sql = prepared.get(handle);
        if (sql == null) throw new SQLException("Could not find prepared statement with handle " + handle + ".", "S1000", 8179);
        return sql;
    }

    /** sp_execute / sp_executesql: the statements' results as in a batch, then the procedure's end. */
    private void execute(String sql, List<Object> params) {
        List<Object> outcomes = new ArrayList<>();
        try {
            session.runAll(sql, params.toArray(), outcomes);
            results(outcomes, TdsOut.DONEINPROC);
            tds.returnStatus(0);
            tds.done(TdsOut.DONEPROC, 0, 0xE0, 0);
        } catch (SQLException e) {
            results(outcomes, TdsOut.DONEINPROC);
            error(e, TdsOut.DONEINPROC);
            tds.returnStatus(0);
            tds.done(TdsOut.DONEPROC, TdsOut.ERROR, 0xE0, 0);
        }
    }

    /** sp_cursorexecute / sp_cursoropen: runs the query, keeps its rows, answers with the columns only. */
    private void openCursor(String sql, List<Object> params) throws SQLException {
        List<Object> outcomes = new ArrayList<>();
        session.runAll(sql, params.toArray(), outcomes);
        TdsOut.Table table = null;
        for (Object o : outcomes) if (o instanceof TdsOut.Table && table == null) table = (TdsOut.Table) o;
        if (table == null) throw new SQLException("The cursor statement returns no result set.");
        int id = nextHandle++;
        cursors.put(id, new Cursor(table));
        tds.colMetadata(table.cols, true);
        tds.colInfo(table.cols.size());
        tds.done(TdsOut.DONEINPROC, 0, 0, 0);
        tds.returnStatus(0);
        tds.returnValue(id);
        tds.returnValue(8);
        tds.returnValue(1);
        tds.returnValue(table.rows.size());
        tds.done(TdsOut.DONEPROC, 0, 0xE0, 0);
    }

    /** sp_cursorfetch: a block of rows by fetch type, or (INFO) the current row number and row count. */
    private void fetch(List<Object> a) throws SQLException {
        Cursor c = cursors.get(a.get(0));
        if (c == null) throw new SQLException("The cursor identifier value provided (" + a.get(0) + ") is not valid.");
        int type = (Integer) a.get(1), total = c.table.rows.size();
        if (type == INFO) {
            tds.returnStatus(0);
            tds.returnValue(c.pos);
            tds.returnValue(total);
            tds.done(TdsOut.DONEPROC, 0, 0xE0, 0);
            return;
        }
        int rownum = a.get(2) == null ? 0 : (Integer) a.get(2), nrows = a.get(3) == null ? 1 : (Integer) a.get(3);
        int start;
        switch (type & 0xFF) {
            case FIRST: start = 1; break;
            case NEXT: start = c.pos == 0 ? 1 : c.pos + Math.max(c.lastRows, 1); break;
            case PREVIOUS: start = c.pos > 1 ? Math.max(1, Math.min(c.pos, total + 1) - nrows) : 0; break;
            case LAST: start = Math.max(1, total - nrows + 1); break;
            case ABSOLUTE: start = rownum >= 0 ? rownum : total + rownum + 1; break;
            case RELATIVE: start = c.pos + rownum; break;
            default: start = c.pos; break; // REFRESH, REPEAT
        }
        if (start < 1) start = 0;
        if (start > total) start = total + 1;
        List<Object[]> block = start == 0 || start > total ? new ArrayList<>() : c.table.rows.subList(start - 1, Math.min(start - 1 + nrows, total));
        c.pos = start;
        c.lastRows = block.size();
        tds.colMetadata(c.table.cols, true);
        for (Object[] row : block) tds.row(c.table.cols, row, true);
        tds.done(TdsOut.DONEINPROC, TdsOut.COUNT, 0, block.size());
        tds.returnStatus(0);
        tds.done(TdsOut.DONEPROC, 0, 0xE0, 0);
    }

    /** Reads an RPC message: little-endian numbers, text and parameters with their TYPE_INFO. */
    private static final class Reader {
        private final byte[] p;
        private int pos;

        Reader(byte[] p) {
            this.p = p;
        }

        boolean more() {
            return pos < p.length;
        }

        int peek() {
            return p[pos] & 0xFF;
        }

        int u8() {
            return p[pos++] & 0xFF;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        int i32() {
            return u16() | u16() << 16;
        }

        byte[] bytes(int n) {
            byte[] b = Arrays.copyOfRange(p, pos, pos + n);
            pos += n;
            return b;
        }

        String text(int n, Charset cs) {
            return new String(bytes(n), cs);
        }

        /** One parameter: name, status, TYPE_INFO and value, as a Java value (null for NULL). */
        Object param() {
            // Parameter names and status are skipped, so OUTPUT parameters never get a RETURNVALUE
            // back, unlike SQL Server.
            pos += 1 + 2 * u8() + 1; // name and status (OUTPUT or not)
            int type = u8();
            switch (type) {
                case 0x26: case 0x6D: case 0x68: case 0x6F: case 0x6A: case 0x6C: { // int, float, bit, datetime, decimal
                    u8(); // size
                    int scale = 0;
                    if (type == 0x6A || type == 0x6C) {
                        u8(); // precision
                        scale = u8();
                    }
                    int len = u8();
                    if (len == 0) return null;
                    byte[] v = bytes(len);
                    long n = 0;
                    for (int k = Math.min(len, 8) - 1; k >= 0; k--) n = n << 8 | (v[k] & 0xFF);
                    switch (type) {
                        case 0x26: return len == 8 ? (Object) n : (Object) (len == 2 ? (int) (short) n : (int) n);
                        case 0x6D: return len == 8 ? (Object) Double.longBitsToDouble(n) : (Object) Float.intBitsToFloat((int) n);
                        case 0x68: return v[0] != 0;
                        case 0x6F: // days since 1900-01-01, then 1/300 s since midnight
                            return Timestamp.valueOf(TdsOut.DAY_ZERO.atStartOfDay().plusDays((int) n).plusNanos(Math.round((n >>> 32) / 3e-7)));
                        default: return TdsOut.decimal(v[0], Arrays.copyOfRange(v, 1, len), scale);
                    }
                }
                case 0xA7: case 0xAF: case 0xE7: case 0xEF: { // varchar, char, nvarchar, nchar
                    u16();
                    pos += 5; // collation
                    int len = u16();
                    return len == 0xFFFF ? null : text(len, type == 0xA7 || type == 0xAF ? GREEK : StandardCharsets.UTF_16LE);
                }
                case 0xA5: case 0xAD: { // varbinary, binary
                    u16();
                    int len = u16();
                    return len == 0xFFFF ? null : bytes(len);
                }
                case 0x27: case 0x2F: { // legacy varchar / char: length 0 is NULL
                    u8();
                    int len = u8();
                    return len == 0 ? null : text(len, GREEK);
                }
                case 0x23: case 0x63: case 0x22: { // text, ntext, image
                    i32();
                    if (type != 0x22) pos += 5;
                    int len = i32();
                    if (len < 0) return null;
                    return type == 0x22 ? bytes(len) : text(len, type == 0x23 ? GREEK : StandardCharsets.UTF_16LE);
                }
                default:
                    throw new IllegalArgumentException("Unsupported parameter type 0x" + Integer.toHexString(type));
            }
        }
    }
}
