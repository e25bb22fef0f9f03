// Stand-in for Codename One's JSONParser (com.codename1.io.JSONParser), on Gson.
package com.codename1.i;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class m {

    /** A Map: numbers as Double, arrays as List, objects as Map; a top-level array is the list under "root". */
    @SuppressWarnings("unchecked")
    public Map<String, Object> a(Reader reader) throws IOException {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseReader(reader);
        } catch (JsonParseException ex) {
            throw new IOException(ex);
        }
        Object value = convert(parsed);
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("root", value);
        return result;
    }

    private static Object convert(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            // JSON null is kept as a null map value, whereas Codename One's parser by default
            // leaves null entries out.
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : (JsonArray) element) {
                list.add(convert(item));
            }
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        if (primitive.isBoolean()) {
            // Booleans come back as Boolean, whereas Codename One's parser by default gives them
            // as the strings true and false.
            return primitive.getAsBoolean();
        }
        return primitive.getAsString();
    }
}
