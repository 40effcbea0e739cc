package json;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

import w1.i0_2;
import w1.t0_2;

/**
 * Writer for Json type, use {@link Json#value()} as output.
 */
public class JsonValueWriter implements t0_2 {

    public static final JsonValueWriter INSTANCE = new JsonValueWriter();

    /**
     * The body must be a Json, or the cast throws ClassCastException. The other arguments are
     * ignored.
     */
    @Override
    public void d(i0_2 output, Object body, Object structuredBody, Type valueType, int index) {
        Json json = (Json) body;
        // The Json value is written as-is, with no further encoding.
        output.p().write(json.value());
    }

}
