package androidx.databinding;

/**
 * Stand-in for the mapper the data-binding build step generates into the app: merges the app
 * module's own mapper, which brings in the mappers of the modules it depends on.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.sylavio.com.DataBinderMapperImpl());
    }
}
