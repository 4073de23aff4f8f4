package androidx.databinding;

/**
 * The application's binder mapper, which the data binding runtime's DataBindingUtil creates by
 * this name: it hands each layout to the mapper of the module that owns it, starting from the
 * application module's mapper, which lists the other modules' mappers as its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.syrotro.vivo.office.DataBinderMapperImpl());
    }
}
