/*
 * Turns SQL that uses :name placeholders into a JDBC PreparedStatement and binds values by name.
 * The constructor parses the query once, recording each name's 1-based ? positions in indexMap,
 * then prepares the rewritten SQL. The setters look those positions up and set each one on the
 * wrapped statement, so binding must happen after construction and before either execute call.
 */
package zalnozo.primemobileerp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PreparedStatement whose parameters are written as :name in the SQL. Each :name becomes a ?
 * (text inside quotes is left alone) and a name may appear more than once; the setters bind every
 * place it appears. Everything throws only SQLException.
 */
public class NamedParameterStatement {

    private final PreparedStatement statement;
    /**
     * Positions are listed in the order the names appear; for example "a = :x or b = :x and c =
     * :y" gives x to [1, 2] and y to [3].
     */
    private final Map<String, List<Integer>> indexMap = new HashMap<>();

    public NamedParameterStatement(Connection connection, String query) throws SQLException {
        statement = connection.prepareStatement(parse(query));
    }

    private String parse(String query) {
        StringBuilder parsed = new StringBuilder(query.length());
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;
        int index = 1;
        int length = query.length();
        for (int i = 0; i < length; i++) {
            char c = query.charAt(i);
            if (inSingleQuote) {
                if (c == '\'') inSingleQuote = false;
            } else if (inDoubleQuote) {
                if (c == '"') inDoubleQuote = false;
            } else if (c == '\'') {
                inSingleQuote = true;
            } else if (c == '"') {
                inDoubleQuote = true;
            } else if (c == ':' && i + 1 < length && Character.isJavaIdentifierStart(query.charAt(i + 1))) {
                int j = i + 2;
                while (j < length && Character.isJavaIdentifierPart(query.charAt(j))) {
                    j++;
                }
                String name = query.substring(i + 1, j);
                List<Integer> indexes = indexMap.get(name);
                if (indexes == null) {
                    indexes = new ArrayList<>();
                    indexMap.put(name, indexes);
                }
                indexes.add(index++);
                parsed.append('?');
                // j sits one past the name, so the loop's i++ lands on the first character after
                // it, and continue keeps the colon out of the output.
                i = j - 1;
                continue;
            }
            parsed.append(c);
        }
        return parsed.toString();
    }

    private List<Integer> getIndexes(String name) throws SQLException {
        List<Integer> indexes = indexMap.get(name);
        if (indexes == null) {
            // This also covers names that appear only inside quotes, since parse never records
            // them.
            throw new SQLException("Parameter not found: " + name);
        }
        return indexes;
    }

    public void setObject(String name, Object value) throws SQLException {
        for (int index : getIndexes(name)) {
            statement.setObject(index, value);
        }
    }

    public void setString(String name, String value) throws SQLException {
        for (int index : getIndexes(name)) {
            statement.setString(index, value);
        }
    }

    public ResultSet executeQuery() throws SQLException {
        return statement.executeQuery();
    }

    public int executeUpdate() throws SQLException {
        return statement.executeUpdate();
    }

    /**
     * Gives callers the wrapped statement for calls this class lacks, such as close.
     */
    public PreparedStatement getStatement() {
        return statement;
    }
}
