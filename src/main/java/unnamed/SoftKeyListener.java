package unnamed;

/**
 * Receives the soft key (-6/-5 confirm, -7 cancel) pressed on a popup; the handler closes the popup.
 */
public interface SoftKeyListener {
	/**
	 * BindPromptHandler acts only on -6 and -7. Other codes do nothing there.
	 */
	void onCommand(int key);
}
