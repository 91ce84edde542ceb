/*
 * JSON helpers of the replacement server (org.json): reading the app's hand-built arrays leniently
 * and writing replies whose scalars are all strings, as the app reads them.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Json {

    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\":\"(.*?)\"(?=,\"\\w+\":|\\s*})");

    /**
     * The objects of a JSON array as maps of strings. The app builds some arrays without escaping
     * (a quote in a book title), so an array org.json refuses is read pair by pair; null when the
     * text is no array at all.
     */
    public static List<Map<String, String>> objects(String text) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> row = new LinkedHashMap<>();
                for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put(key, o.optString(key));
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            String trimmed = text.trim();
            if (!trimmed.startsWith("[") || !trimmed.endsWith("]")) {
                return null;
            }
            for (String object : trimmed.substring(1, trimmed.length() - 1).split("}\\s*,\\s*\\{")) {
                Map<String, String> row = new LinkedHashMap<>();
                Matcher m = PAIR.matcher(object.endsWith("}") ? object : object + "}");
                while (m.find()) {
                    row.put(m.group(1), m.group(2));
                }
                if (!row.isEmpty()) {
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** A JSON object of string values, from alternating keys and values. */
    public static JSONObject object(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                o.put((String) keysAndValues[i], value instanceof JSONArray || value instanceof JSONObject
                        ? value : String.valueOf(value));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
