package android.databinding;

/**
 * The component passed to every binding. No layout uses a binding adapter that needs an instance,
 * so it declares no getters.
 */
public interface DataBindingComponent {
}
