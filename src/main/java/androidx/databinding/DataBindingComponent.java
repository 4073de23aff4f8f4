package androidx.databinding;

/**
 * The application's binding component, which the data binding compiler makes: it would hand out
 * the objects that hold non-static binding adapters. The project's binding adapters are all
 * static, so it has nothing to hand out.
 */
public interface DataBindingComponent {
}
