/*
 * Fastjson serializer that writes the string from a springfox Json's value() straight to the
 * output, unquoted and unescaped, as embedded raw JSON; any other body type fails the cast.
 */
package json;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

/**
 * Writer for Json type, use {@link Json#value()} as output.
 */
public class JsonValueWriter implements ObjectSerializer {

    public static final JsonValueWriter INSTANCE = new JsonValueWriter();

    @Override
    public void write(JSONSerializer output, Object body, Object structuredBody, Type valueType, int index) {
        Json json = (Json) body;
        output.getWriter().write(json.value());
    }

}
