package androidx.databinding;

/**
 * The mapper DataBindingUtil loads (the data-binding compiler generates this class for the app):
 * it merges the app's LayoutDataBinderMapper, which brings in the base adapters' mapper as its
 * dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new kr.co.dordetro.owner.LayoutDataBinderMapper());
  }
}
