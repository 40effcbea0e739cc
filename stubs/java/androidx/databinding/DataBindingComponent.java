package androidx.databinding;

/** Plain compile-level stand-in for the data-binding runtime's component type (not on Maven Central). */
public interface DataBindingComponent {
}
