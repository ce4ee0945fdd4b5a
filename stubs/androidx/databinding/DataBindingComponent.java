package androidx.databinding;

/**
 * Stand-in for the data-binding runtime (androidx.databinding): the component handed to bindings.
 */
public interface DataBindingComponent {
}
