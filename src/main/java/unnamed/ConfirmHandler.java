package unnamed;

/**
 * Key handler of a confirmation popup: keys -6 and -5 confirm, key -7 closes
 * the popup
 */
final class ConfirmHandler implements SoftKeyListener {
	
	/**
	 * Écran associé à ce gestionnaire
	 */
	private final ScreenController screen;

	/**
	 * Constructeur
	 * 
	 * @param screen
	 *            Écran
	 */
	ConfirmHandler(ScreenController screen) {
		this.screen = screen;
	}
	
    
    /**
     * Lors de la réception d'une commande
     * 
     * @param action
     *            L'action
     */
    public final void onCommand(int action) {
        if (action == -6 ||
            action == -5) 
        {
            this.screen.popup.visible = false;
            // The popup is closed before resuming, so the resumed screen does not still treat it
            // as active.
            ScreenController.deleteSelectedMail(this.screen);
        } else if (action == -7) {
            this.screen.popup.visible = false;
        }
    }
}
