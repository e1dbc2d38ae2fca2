package android.databinding;

/**
 * The component that the data binding compiler would generate. The only binding adapter,
 * BindingAdapters.setFadeVisible, is static, so it needs no getter here.
 */
public interface DataBindingComponent {
}
