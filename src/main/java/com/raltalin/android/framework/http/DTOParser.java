/*
 * Parses a JSON server reply into its "result", "message" and "meta" parts and maps the result
 * onto DTO classes with one shared, statically configured Jackson mapper. parse never throws: a
 * malformed reply yields an instance with isSuccess false and the exception text as message.
 * result then binds the stored node to a single object or, for a JSON array, to a List, falling
 * back to an empty one when binding fails.
 */
package com.raltalin.android.framework.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.raltalin.android.framework.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DTOParser {

    public static ObjectMapper mapper = new ObjectMapper();
    public JsonNode node;
    public boolean isSuccess;
    public String message;
    public JsonNode meta;
    Object result;

    /**
     * isSuccess only means the text was valid JSON; a reply without "result" still succeeds and
     * leaves result null.
     */
    public static DTOParser parse(String jsonString) {
        DTOParser res;
        try {
            res = new DTOParser();
            res.node = mapper.readTree(jsonString);
            res.result = res.node.get("result");
            if (res.node.has("message"))
                res.message = res.node.get("message").asText();
            res.meta = res.node.get("meta");
            res.isSuccess = true;
        }catch(Exception ex){
            ex.printStackTrace();
            res = new DTOParser();
            res.isSuccess = false;
            res.message = ex.getMessage();
        }
        return res;
    }

    static {
        // Static initialisers run in source order, so this configured mapper replaces the one from
        // the field declaration before any method can use it.
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore error
        SimpleDateFormat dateFormatter = new SimpleDateFormat(Constants.serverDateFormat, Locale.US);
        dateFormatter.setTimeZone(TimeZone.getDefault());
        // Dates are parsed with the server format in the device's default time zone.
        mapper.setDateFormat(dateFormatter);
    }

    /**
     * Example: a result of [{...},{...}] with Foo.class yields a List of two Foo. If mapping
     * throws, including when result is null, the fallback is an empty List or a Foo built from {},
     * and null only if that fails too. The cast to T is unchecked.
     */
    public <T> T result(Class elementType) {
        Object res = null;
        try {
            if (result instanceof ArrayNode)
                res = mapper.readValue(result.toString(), mapper.getTypeFactory().constructCollectionType(List.class, elementType));
            else
                res = mapper.readValue(result.toString(), elementType);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (result instanceof ArrayNode)
                    res = mapper.readValue("[]", mapper.getTypeFactory().constructCollectionType(List.class, elementType));
                else
                    res = mapper.readValue("{}", elementType);
            } catch (Exception ex) {
                ex.printStackTrace();
                res = null;
            }
        }
        return (T) res;
    }

    public static String toJSONString(JsonNode value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
