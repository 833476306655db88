package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads by this name; it hands each layout to the app's own
 * mapper, which names the library's base-adapters mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dorvano.client.DataBinderMapperImpl());
  }
}
