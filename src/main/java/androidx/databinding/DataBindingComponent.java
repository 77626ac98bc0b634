package androidx.databinding;

/**
 * The binding component the data-binding compiler generates for the app (the runtime refers to it
 * but does not ship it). It is empty: the app has no binding adapters that need an instance.
 */
public interface DataBindingComponent {
}
