package android.databinding;

/**
 * The component interface the data-binding compiler generates for this app. The app declares no
 * instance binding adapters, so the interface has no getters.
 */
public interface DataBindingComponent {
}
