/*
 * Stand-in for Microsoft SQL Server (part of the SQL Server stand-in in stubs/, see SqlServerStandIn):
 * writes the server's side of TDS 7.1 as the jTDS driver reads it: login reply, result sets
 * (COLMETADATA, ROW), DONE tokens, errors, RPC return values, split into reply packets.
 */
package stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class TdsOut {

    static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10;
    /** Greek_CI_AS: LCID 0x0408, so jTDS sends and reads non-Unicode text as windows-1253. */
    static final byte[] COLLATION = {0x08, 0x04, (byte) 0xD0, 0x00, 0x00};
    static final LocalDate DAY_ZERO = LocalDate.of(1900, 1, 1);
    static final int PACKET_SIZE = 4096;

    /** One column of a result: its name, TDS type and sizes. */
    static final class Col {
        final String name;
        final int type;      // TDS type byte
        final int size;      // INTN/FLTN bytes, NVARCHAR/VARBINARY max bytes
        final int precision, scale;
        final boolean nullable, identity;

        Col(String name, int type, int size, int precision, int scale, boolean nullable, boolean identity) {
            this.name = name;
            this.type = type;
            this.size = size;
            this.precision = precision;
            this.scale = scale;
            this.nullable = nullable;
            this.identity = identity;
        }
    }

    /** A whole result set read from H2, with its values as Java objects. */
    static final class Table {
        final List<Col> cols = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();

        static Table read(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] kinds = new int[n];
            Table t = new Table();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) row[i] = value(rs, i + 1, md.getColumnType(i + 1));
                t.rows.add(row);
            }
            for (int i = 0; i < n; i++) {
                int c = i + 1;
                String name = md.getColumnLabel(c);
                boolean nullable = md.isNullable(c) != ResultSetMetaData.columnNoNulls;
                boolean identity = md.isAutoIncrement(c);
                boolean tableColumn = !md.getTableName(c).isEmpty();
                int p = md.getPrecision(c);
                Col col;
                switch (md.getColumnType(c)) {
                    case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                        col = new Col(name, 0x26, 4, 0, 0, nullable, identity);
                        break;
                    case Types.BIGINT: // COUNT(*) and SUM(int) are int on SQL Server
                        col = new Col(name, 0x26, !tableColumn && fitsInt(t.rows, i) ? 4 : 8, 0, 0, nullable, identity);
                        break;
                    case Types.REAL:
                        col = new Col(name, 0x6D, 4, 0, 0, nullable, false);
                        break;
                    case Types.FLOAT: case Types.DOUBLE:
                        col = new Col(name, 0x6D, 8, 0, 0, nullable, false);
                        break;
                    case Types.NUMERIC: case Types.DECIMAL:
                        int scale = Math.min(Math.max(md.getScale(c), 0), 38);
                        col = new Col(name, 0x6A, 17, Math.max(Math.min(p, 38), Math.max(scale, 1)), scale, nullable, identity);
                        break;
                    case Types.BOOLEAN: case Types.BIT:
                        col = new Col(name, 0x68, 1, 0, 0, nullable, false);
                        break;
                    case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                        col = new Col(name, 0x6F, 8, 0, 0, nullable, false);
                        break;
                    case Types.BINARY: case Types.VARBINARY:
                        if (!"UUID".equals(md.getColumnTypeName(c))) {
                            col = new Col(name, p > 0 && p <= 8000 ? 0xA5 : 0x22, 8000, 0, 0, nullable, false);
                            break;
                        }
                        // a uniqueidentifier is read as text
                    default:
                        boolean lob = md.getColumnType(c) == Types.CLOB || (tableColumn ? p > 4000 : maxLength(t.rows, i) > 4000);
                        col = new Col(name, lob ? 0x63 : 0xE7, 2 * Math.min(Math.max(p, 1), 4000), 0, 0, nullable, false);
                        break;
                    case Types.BLOB: case Types.LONGVARBINARY:
                        col = new Col(name, 0x22, 8000, 0, 0, nullable, false);
                        break;
                }
                t.cols.add(col);
            }
            return t;
        }

        private static Object value(ResultSet rs, int c, int sqlType) throws SQLException {
            switch (sqlType) {
                case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    Timestamp ts = rs.getTimestamp(c);
                    return ts == null ? null : ts.toLocalDateTime();
                case Types.BINARY: case Types.VARBINARY: case Types.BLOB: case Types.LONGVARBINARY:
                    Object o = rs.getObject(c);
                    return o instanceof java.util.UUID ? o.toString() : rs.getBytes(c);
                default:
                    o = rs.getObject(c);
                    if (o instanceof Clob) return rs.getString(c);
                    if (o instanceof Number || o instanceof Boolean || o instanceof String || o == null) return o;
                    return rs.getString(c);
            }
        }

        private static boolean fitsInt(List<Object[]> rows, int i) {
            for (Object[] r : rows) {
                if (r[i] != null && (((Number) r[i]).longValue() != ((Number) r[i]).intValue())) return false;
            }
            return true;
        }

        private static int maxLength(List<Object[]> rows, int i) {
            int max = 0;
            for (Object[] r : rows) if (r[i] != null) max = Math.max(max, r[i].toString().length());
            return max;
        }
    }

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /** Position of the status byte of the last DONE token, whose MORE bit is cleared when the reply is sent. */
    private int lastDone = -1;

    TdsOut b(int v) {
        buf.write(v);
        return this;
    }

    TdsOut s(int v) {
        return b(v).b(v >> 8);
    }

    TdsOut i(int v) {
        return s(v).s(v >> 16);
    }

    TdsOut l(long v) {
        return i((int) v).i((int) (v >> 32));
    }

    TdsOut bytes(byte[] v) {
        buf.write(v, 0, v.length);
        return this;
    }

    TdsOut ucs2(String v) {
        return bytes(v.getBytes(StandardCharsets.UTF_16LE));
    }

    /** B_VARCHAR: character count in a byte, then UCS-2. */
    TdsOut bvarchar(String v) {
        if (v.length() > 255) v = v.substring(0, 255);
        return b(v.length()).ucs2(v);
    }

    TdsOut envChange(int type, String newValue, String oldValue) {
        b(0xE3).s(3 + 2 * (newValue.length() + oldValue.length())).b(type);
        return bvarchar(newValue).bvarchar(oldValue);
    }

    void loginReply(String database) {
        envChange(1, database, "master");
        // Every database and every text column is announced with this one Greek collation, whereas
        // SQL Server reports the collation of the actual database and of each column.
        b(0xE3).s(8).b(7).b(5).bytes(COLLATION).b(0);
        String prog = "Microsoft SQL Server";
        b(0xAD).s(10 + 2 * prog.length()).b(1).b(0x71).b(0).b(0).b(1).bvarchar(prog).b(10).b(0).b(0x06).b(0x40);
        // The packet size change always reports 4096 as both the old and the new value, whatever
        // size the client asked for. SQL Server answers with the negotiated size.
        envChange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
        done(DONE, 0, 0, 0);
    }

    /** A DONE, DONEPROC or DONEINPROC token, sent with MORE (cleared on the last one of the reply). */
    void done(int token, int status, int curCmd, int count) {
        b(token);
        lastDone = buf.size();
        s(status | MORE).s(curCmd).i(count);
    }

    void error(int number, String message) {
        String server = "STANDIN";
        message = message.length() > 4000 ? message.substring(0, 4000) : message;
        b(0xAA).s(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 2);
        i(number).b(1).b(16).s(message.length()).ucs2(message).bvarchar(server).bvarchar("").s(1);
    }

    void returnStatus(int v) {
        b(0x79).i(v);
    }

    /** RETURNVALUE of an int OUTPUT parameter. */
    void returnValue(int v) {
        b(0xAC).s(0).bvarchar("").b(1).s(0).s(0).b(0x26).b(4).b(4).i(v);
    }

    /** COLMETADATA; with rowStat a hidden ROWSTAT column is added, as server cursors have. */
    void colMetadata(List<Col> cols, boolean rowStat) {
        b(0x81).s(cols.size() + (rowStat ? 1 : 0));
        for (Col c : cols) {
            s(0).s((c.nullable ? 0x01 : 0) | (c.identity ? 0x10 : 0)).b(c.type);
            switch (c.type) {
                case 0x26: case 0x6D: case 0x68: case 0x6F: b(c.size); break;
                case 0x6A: b(c.size).b(c.precision).b(c.scale); break;
                case 0xE7: s(c.size).bytes(COLLATION); break;
                case 0xA5: s(c.size); break;
                case 0x63: i(0x7FFFFFFF).bytes(COLLATION).s(0); break;
                case 0x22: i(0x7FFFFFFF).s(0); break;
                default: throw new IllegalStateException("type " + c.type);
            }
            bvarchar(c.name);
        }
        if (rowStat) s(0).s(0).b(0x26).b(4).bvarchar("ROWSTAT");
    }

    /** COLINFO for a cursor result: every column visible but the trailing ROWSTAT. */
    void colInfo(int ncols) {
        b(0xA5).s(3 * (ncols + 1));
        for (int c = 1; c <= ncols; c++) b(c).b(0).b(0);
        b(ncols + 1).b(0).b(0x10);
    }

    void row(List<Col> cols, Object[] values, boolean rowStat) {
        b(0xD1);
        for (int k = 0; k < cols.size(); k++) value(cols.get(k), values[k]);
        if (rowStat) b(4).i(1);
    }

    private void value(Col c, Object v) {
        if (v == null) {
            if (c.type == 0xE7 || c.type == 0xA5) s(0xFFFF);
            else b(0);
            return;
        }
        switch (c.type) {
            case 0x26:
                long n = ((Number) v).longValue();
                b(c.size);
                for (int k = 0; k < c.size; k++) b((int) (n >> 8 * k));
                break;
            case 0x6D:
                b(c.size);
                if (c.size == 8) l(Double.doubleToLongBits(((Number) v).doubleValue()));
                else i(Float.floatToIntBits(((Number) v).floatValue()));
                break;
            case 0x68:
                b(1).b(((Boolean) v) ? 1 : 0);
                break;
            case 0x6A:
                BigDecimal d = (v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString())).setScale(c.scale, RoundingMode.HALF_UP);
                byte[] be = d.unscaledValue().abs().toByteArray();
                b(17).b(d.signum() < 0 ? 0 : 1);
                for (int k = 0; k < 16; k++) b(k < be.length ? be[be.length - 1 - k] : 0);
                break;
            case 0x6F:
                LocalDateTime t = (LocalDateTime) v;
                int days = (int) ChronoUnit.DAYS.between(DAY_ZERO, t.toLocalDate());
                long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 3e-7);
                if (ticks >= 300L * 86400) {
                    days++;
                    ticks -= 300L * 86400;
                }
                b(8).i(days).i((int) ticks);
                break;
            case 0xE7:
                byte[] text = v.toString().getBytes(StandardCharsets.UTF_16LE);
                s(text.length).bytes(text);
                break;
            case 0xA5:
                s(((byte[]) v).length).bytes((byte[]) v);
                break;
            default: // 0x63 ntext and 0x22 image: text pointer, timestamp, length, data
                byte[] data = c.type == 0x63 ? v.toString().getBytes(StandardCharsets.UTF_16LE) : (byte[]) v;
                b(16).bytes(new byte[16]).bytes(new byte[8]).i(data.length).bytes(data);
                break;
        }
    }

    /** A result set, or an update count (null count: a statement that counts nothing), and its DONE. */
    void result(Object outcome, int doneToken) {
        if (outcome instanceof Table) {
            Table t = (Table) outcome;
            colMetadata(t.cols, false);
            for (Object[] r : t.rows) row(t.cols, r, false);
            done(doneToken, COUNT, 0xC1, t.rows.size());
        } else if (outcome instanceof Integer) {
            done(doneToken, COUNT, 0xC5, (Integer) outcome); // not 0xC1 (SELECT): jTDS drops those counts
        } else {
            done(doneToken, 0, 0, 0);
        }
    }

    /** Sends what was written as reply packets (type 4), the last one marked end of message. */
    void send(OutputStream out) throws IOException {
        byte[] data = buf.toByteArray();
        if (lastDone >= 0) data[lastDone] &= ~MORE;
        int off = 0, id = 1;
        do {
            int len = Math.min(PACKET_SIZE - 8, data.length - off);
            boolean last = off + len == data.length;
            // The SPID bytes of each reply header are always 0 here, while SQL Server puts the
            // session's process id in them.
            out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) id++, 0});
            out.write(data, off, len);
            off += len;
        } while (off < data.length);
        out.flush();
        buf.reset();
        lastDone = -1;
    }

    static BigDecimal decimal(int sign, byte[] le, int scale) {
        byte[] be = new byte[le.length + 1];
        for (int k = 0; k < le.length; k++) be[be.length - 1 - k] = le[k];
        BigDecimal d = new BigDecimal(new BigInteger(be), scale);
        return sign == 0 ? d.negate() : d;
    }
}
