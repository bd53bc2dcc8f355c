/*
 * Stand-in for Microsoft SQL Server (part of the SQL Server stand-in in stubs/, see SqlServerStandIn):
 * reads T-SQL text as tokens, splits a batch into its statements and rewrites the few T-SQL forms
 * that H2 (MODE=MSSQLServer) can't run as written: CONVERT(type, x, 103), 'quoted' column aliases,
 * ORDER BY 'alias', LIKE with [..] sets, @Pn parameters of jTDS and @@IDENTITY.
 */
package stubs.sqlserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Tsql {

    /** One token; kind: ' ' blank or comment, 'w' word, 'n' number, 's' 'string', 'q' "quoted" or [quoted], 'p' @param, 'o' symbol. */
    static final class Tok {
        final char kind;
        final String text;

        Tok(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String word) {
            return (kind == 'w' || kind == 'o') && text.equalsIgnoreCase(word);
        }
    }

    /** Words that start a new statement when a batch runs statements together without ';'. */
    private static final Set<String> SPLIT_WORDS = new HashSet<>(Arrays.asList("INSERT", "UPDATE", "DELETE", "CREATE", "ALTER"));
    /** Words that can start the statement an IF runs. */
    private static final Set<String> STATEMENT_WORDS = new HashSet<>(Arrays.asList(
            "INSERT", "UPDATE", "DELETE", "SELECT", "CREATE", "ALTER", "DROP", "EXEC", "EXECUTE", "SET", "COMMIT", "ROLLBACK", "BEGIN"));

    private Tsql() {
    }

    static List<Tok> tokens(String sql) {
        List<Tok> out = new ArrayList<>();
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int j = i + 1;
            char kind;
            if (Character.isWhitespace(c)) {
                while (j < n && Character.isWhitespace(sql.charAt(j))) j++;
                kind = ' ';
            } else if (c == '-' && j < n && sql.charAt(j) == '-') {
                while (j < n && sql.charAt(j) != '\n') j++;
                kind = ' ';
            } else if (c == '/' && j < n && sql.charAt(j) == '*') {
                int end = sql.indexOf("*/", j + 1);
                j = end < 0 ? n : end + 2;
                kind = ' ';
            } else if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                while (j < n) {
                    if (sql.charAt(j) == close) {
                        if (j + 1 < n && sql.charAt(j + 1) == close) j += 2;
                        else break;
                    } else j++;
                }
                j = Math.min(j + 1, n);
                kind = c == '\'' ? 's' : 'q';
            } else if (c == '@') {
                while (j < n && (isWordChar(sql.charAt(j)) || sql.charAt(j) == '@')) j++;
                kind = 'p';
            } else if (Character.isDigit(c) || (c == '.' && j < n && Character.isDigit(sql.charAt(j)))) {
                while (j < n && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) j++;
                kind = 'n';
            } else if (isWordChar(c)) {
                while (j < n && isWordChar(sql.charAt(j))) j++;
                kind = 'w';
            } else {
                if (j < n && "<>!".indexOf(c) >= 0 && "=>".indexOf(sql.charAt(j)) >= 0) j++;
                kind = 'o';
            }
            out.add(new Tok(kind, sql.substring(i, j)));
            i = j;
        }
        return out;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }

    /**
     * Splits a batch into statements: at ';', at a GO line, and before INSERT/UPDATE/DELETE/CREATE/ALTER
     * that start a new statement with no ';' before them. The branches of IF … ELSE … stay in their IF.
     */
    static List<List<Tok>> split(String sql) {
        List<List<Tok>> out = new ArrayList<>();
        List<Tok> cur = new ArrayList<>();
        int depth = 0;
        int ifState = 0; // 1 in the condition, 2 in the THEN statement, 3 right after ELSE, 4 in the ELSE statement
        Tok prev = null, prevWord = null;
        for (Tok t : tokens(sql)) {
            if (t.kind == ' ') {
                if (!cur.isEmpty()) cur.add(t);
                prev = t;
                continue;
            }
            if (depth == 0 && t.is(";")) {
                flush(out, cur);
                prev = prevWord = null;
                continue;
            }
            if (t.is("(")) depth++;
            if (t.is(")")) depth--;
            if (t.kind == 'w' && depth == 0) {
                String u = t.text.toUpperCase();
                boolean lineStart = prev == null || (prev.kind == ' ' && prev.text.indexOf('\n') >= 0);
                if (u.equals("GO") && lineStart) {
                    flush(out, cur);
                    prev = prevWord = null;
                    continue;
                }
                if (cur.isEmpty()) {
                    ifState = u.equals("IF") ? 1 : 0;
                } else if (ifState == 1 && STATEMENT_WORDS.contains(u)) {
                    ifState = 2;
                } else if (ifState == 2 && u.equals("ELSE")) {
                    ifState = 3;
                } else if (ifState == 3) {
                    ifState = 4;
                } else if (ifState != 1 && ifState != 3 && prevWord != null
                        && (SPLIT_WORDS.contains(u) && !prevWord.is("ON") && !prevWord.is("FOR") || u.equals("SELECT") && selectStartsStatement(cur, prevWord))) {
                    flush(out, cur);
                    ifState = 0;
                }
            }
            cur.add(t);
            prev = t;
            if (t.kind == 'w') prevWord = t;
        }
        flush(out, cur);
        return out;
    }

    /** A top-level SELECT after an INSERT … VALUES, UPDATE, DELETE or SELECT (not after UNION etc.) is a new statement. */
    private static boolean selectStartsStatement(List<Tok> cur, Tok prevWord) {
        String first = firstWord(cur);
        if (first.equals("INSERT")) {
            for (Tok t : cur) if (t.is("VALUES")) return true;
            return false;
        }
        if (first.equals("SELECT")) return !(prevWord.is("UNION") || prevWord.is("ALL") || prevWord.is("EXCEPT") || prevWord.is("INTERSECT"));
        return first.equals("UPDATE") || first.equals("DELETE");
    }

    private static void flush(List<List<Tok>> out, List<Tok> cur) {
        while (!cur.isEmpty() && cur.get(cur.size() - 1).kind == ' ') cur.remove(cur.size() - 1);
        if (!cur.isEmpty()) out.add(new ArrayList<>(cur));
        cur.clear();
    }

    /** The parts of an IF statement: the condition, the THEN statement and the ELSE statement (or null). */
    static List<List<Tok>> ifParts(List<Tok> stmt) {
        int depth = 0, thenAt = -1, elseAt = -1;
        for (int i = 1; i < stmt.size(); i++) {
            Tok t = stmt.get(i);
            if (t.is("(")) depth++;
            if (t.is(")")) depth--;
            if (depth != 0 || t.kind != 'w') continue;
            if (thenAt < 0 && STATEMENT_WORDS.contains(t.text.toUpperCase())) thenAt = i;
            else if (thenAt > 0 && t.is("ELSE")) {
                elseAt = i;
                break;
            }
        }
        if (thenAt < 0) return null;
        int thenEnd = elseAt < 0 ? stmt.size() : elseAt;
        return Arrays.asList(stmt.subList(1, thenAt), stmt.subList(thenAt, thenEnd),
                elseAt < 0 ? null : stmt.subList(elseAt + 1, stmt.size()));
    }

    static String text(List<Tok> toks) {
        StringBuilder sb = new StringBuilder();
        for (Tok t : toks) sb.append(t.text);
        return sb.toString().trim();
    }

    /** First word of a statement, upper case ("" if none). */
    static String firstWord(List<Tok> stmt) {
        for (Tok t : stmt) if (t.kind == 'w') return t.text.toUpperCase();
        return "";
    }

    /** A statement rewritten for H2: text with '?' markers and the values to bind to them, in order. */
    static final class H2Sql {
        final StringBuilder sql = new StringBuilder();
        final List<Object> binds = new ArrayList<>();

        @Override
        public String toString() {
            return sql.toString();
        }
    }

    /**
     * Rewrites one statement for H2. params holds the values of jTDS's @P0, @P1, …; lastCount is the
     * value of @@ROWCOUNT.
     */
    static H2Sql rewrite(List<Tok> stmt, Object[] params, int lastCount) {
        List<Tok> toks = likeSets(new ArrayList<>(stmt), params);
        H2Sql out = new H2Sql();
        emit(toks, 0, toks.size(), params, lastCount, out);
        return out;
    }

    private static void emit(List<Tok> toks, int from, int to, Object[] params, int lastCount, H2Sql out) {
        for (int i = from; i < to; i++) {
            Tok t = toks.get(i);
            if (t.kind == 'p') {
                String u = t.text.toUpperCase();
                if (u.matches("@P\\d+")) {
                    out.sql.append('?');
                    out.binds.add(params[Integer.parseInt(u.substring(2))]);
                } else if (u.equals("@@IDENTITY")) {
                    out.sql.append("SCOPE_IDENTITY()");
                } else if (u.equals("@@ROWCOUNT")) {
                    out.sql.append(lastCount);
                } else {
                    out.sql.append(t.text);
                }
            } else if (t.is("CONVERT") && next(toks, i, to) >= 0 && toks.get(next(toks, i, to)).is("(")) {
                int open = next(toks, i, to);
                int close = closing(toks, open);
                List<int[]> args = args(toks, open, close);
                String style = args.size() == 3 ? text(toks.subList(args.get(2)[0], args.get(2)[1])) : "";
                if (!style.equals("103")) {
                    out.sql.append(t.text);
                    continue;
                }
                String type = text(toks.subList(args.get(0)[0], args.get(0)[1])).toUpperCase();
                boolean toDate = type.contains("DATE");
                out.sql.append(toDate ? "CAST(PARSEDATETIME(" : "FORMATDATETIME(");
                emit(toks, args.get(1)[0], args.get(1)[1], params, lastCount, out);
                out.sql.append(toDate ? ", 'd/M/yyyy') AS TIMESTAMP)" : ", 'dd/MM/yyyy')");
                i = close;
            } else if (t.kind == 's' && (prevIs(toks, i, "AS") || (prevIs(toks, i, "BY") && isOrderBy(toks, i)))) {
                String name = t.text.substring(1, t.text.length() - 1).replace("''", "'");
                out.sql.append('"').append(name.replace("\"", "\"\"")).append('"');
            } else {
                out.sql.append(t.text);
                if (t.kind == 'n' && i + 1 < to && toks.get(i + 1).kind == 'w') out.sql.append(' ');
            }
        }
    }

    /**
     * SQL Server's LIKE knows [abc] sets, H2's doesn't: "x [NOT] LIKE pattern" whose pattern (a
     * literal or a bound value) holds '[' becomes "[NOT] REGEXP_LIKE(x, 'regex')".
     */
    private static List<Tok> likeSets(List<Tok> toks, Object[] params) {
        for (int i = 0; i < toks.size(); i++) {
            if (!toks.get(i).is("LIKE")) continue;
            int p = next(toks, i, toks.size());
            if (p < 0) continue;
            Tok pt = toks.get(p);
            String pattern = null;
            if (pt.kind == 's') pattern = pt.text.substring(1, pt.text.length() - 1).replace("''", "'");
            else if (pt.kind == 'p' && pt.text.toUpperCase().matches("@P\\d+")
                    && params[Integer.parseInt(pt.text.substring(2))] instanceof String)
                pattern = (String) params[Integer.parseInt(pt.text.substring(2))];
            if (pattern == null || pattern.indexOf('[') < 0) continue;
            int e = prev(toks, i);
            boolean not = e >= 0 && toks.get(e).is("NOT");
            if (not) e = prev(toks, e);
            int start = operandStart(toks, e);
            List<Tok> operand = new ArrayList<>(toks.subList(start, e + 1));
            List<Tok> repl = new ArrayList<>();
            if (not) repl.add(new Tok('w', "NOT "));
            repl.add(new Tok('w', "REGEXP_LIKE"));
            repl.add(new Tok('o', "("));
            repl.addAll(operand);
            repl.add(new Tok('o', ", "));
            repl.add(new Tok('s', "'" + likeToRegex(pattern).replace("'", "''") + "'"));
            repl.add(new Tok('o', ")"));
            List<Tok> rest = new ArrayList<>(toks.subList(p + 1, toks.size()));
            toks = new ArrayList<>(toks.subList(0, start));
            i = toks.size() + repl.size() - 1;
            toks.addAll(repl);
            toks.addAll(rest);
        }
        return toks;
    }

    /** A T-SQL LIKE pattern as a Java regex: % → .*, _ → ., [..] kept, the rest literal; case-insensitive. */
    static String likeToRegex(String like) {
        StringBuilder re = new StringBuilder("(?ius)^");
        boolean inSet = false;
        for (char c : like.toCharArray()) {
            if (inSet) {
                if (c == ']') inSet = false;
                if (c == '\\' || c == '[') re.append('\\');
                re.append(c);
            } else if (c == '[') {
                inSet = true;
                re.append(c);
            } else if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                if ("\\.^$|?*+()[]{}".indexOf(c) >= 0) re.append('\\');
                re.append(c);
            }
        }
        return re.append('$').toString();
    }

    /** Index where the operand ending at index end starts: a name like a.b.[c], or a call / parenthesised expression. */
    private static int operandStart(List<Tok> toks, int end) {
        int i = end;
        if (toks.get(i).is(")")) {
            int depth = 0;
            for (; i >= 0; i--) {
                if (toks.get(i).is(")")) depth++;
                if (toks.get(i).is("(") && --depth == 0) break;
            }
            if (i > 0 && toks.get(i - 1).kind == 'w') i--;
            return i;
        }
        while (i > 1 && toks.get(i - 1).is(".") && (toks.get(i - 2).kind == 'w' || toks.get(i - 2).kind == 'q')) i -= 2;
        return i;
    }

    private static boolean prevIs(List<Tok> toks, int i, String word) {
        int p = prev(toks, i);
        return p >= 0 && toks.get(p).is(word);
    }

    private static boolean isOrderBy(List<Tok> toks, int i) {
        int by = prev(toks, i);
        int order = prev(toks, by);
        return order >= 0 && toks.get(order).is("ORDER");
    }

    private static int prev(List<Tok> toks, int i) {
        for (int j = i - 1; j >= 0; j--) if (toks.get(j).kind != ' ') return j;
        return -1;
    }

    private static int next(List<Tok> toks, int i, int to) {
        for (int j = i + 1; j < to; j++) if (toks.get(j).kind != ' ') return j;
        return -1;
    }

    private static int closing(List<Tok> toks, int open) {
        int depth = 0;
        for (int j = open; j < toks.size(); j++) {
            if (toks.get(j).is("(")) depth++;
            if (toks.get(j).is(")") && --depth == 0) return j;
        }
        return toks.size() - 1;
    }

    /** [from, to) token ranges of the top-level arguments between the parentheses at open and close. */
    private static List<int[]> args(List<Tok> toks, int open, int close) {
        List<int[]> out = new ArrayList<>();
        int depth = 0, start = open + 1;
        for (int j = open + 1; j < close; j++) {
            if (toks.get(j).is("(")) depth++;
            if (toks.get(j).is(")")) depth--;
            if (depth == 0 && toks.get(j).is(",")) {
                out.add(new int[]{start, j});
                start = j + 1;
            }
        }
        out.add(new int[]{start, close});
        return out;
    }
}
