/*
 * Retrofit converter factory that uses fastjson in both directions. An answer body is read whole
 * as text and parsed into the method's declared type. A request value is serialised to JSON text
 * and sent as UTF-8 application/json. Instances come only from create, because the constructor is
 * private.
 */
package app.network

import com.alibaba.fastjson.JSON
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/** Reads the app server's JSON answers into the declared types and writes request bodies as JSON. */
class ResponseConverterFactory private constructor() : Converter.Factory() {

    /**
     * use closes the body after reading, even when parsing throws.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = Converter<ResponseBody, Any> { body ->
        body.use { JSON.parseObject<Any>(it.string(), type) }
    }

    /**
     * The parameter's type and annotations are ignored: every value goes through toJSONString.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> { value ->
        JSON.toJSONString(value).toRequestBody("application/json; charset=utf-8".toMediaType())
    }

    companion object {
        fun create(): ResponseConverterFactory = ResponseConverterFactory()
    }
}
