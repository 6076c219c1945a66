package unnamed;

/**
 * Key handler of a popup: key -6 runs checkBinding, key -7 closes the popup
 */
final class BindPromptHandler implements SoftKeyListener {

	/**
	 * Écran associé avec ce gestionnaire
	 */
	private final ScreenController screen;

	/**
	 * Constructeur
	 * 
	 * @param screen
	 *            Écran
	 */
	BindPromptHandler(ScreenController screen) {
		// Every command acts on this screen's popup or its checkBinding, so build the handler for
		// the screen that owns the popup. Other key codes are ignored.
		this.screen = screen;
	}

	/**
	 * Lors de la réception d'une commande
	 * 
	 * @param action
	 *            L'action
	 */
	public final void onCommand(int action) {
		// Key -6 keeps the popup's state as it is and leaves any change to checkBinding.
		if (action == -6) {
			screen.checkBinding();
		} else if (action == -7) {
			// close the popup
			screen.popup.visible = false;
		}
	}
}
