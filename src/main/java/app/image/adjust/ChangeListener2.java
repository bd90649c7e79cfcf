package app.image.adjust;

/**
 * Told that an image adjustment's settings changed, so its owner can render the icon again.
 */
public interface ChangeListener2 {

	void onChange();

	default void onChanged() {
		onChange();
	}
}
