package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates for a module. This app
 * declares no binding adapters on instances, so it has no getters.
 */
public interface DataBindingComponent {
}
