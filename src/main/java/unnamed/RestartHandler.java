package unnamed;

/**
 * Key handler of a popup: keys -6 and -5 restore the previous state and resume,
 * key -7 closes the popup
 */
final class RestartHandler implements SoftKeyListener {
	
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
	RestartHandler(ScreenController screen) {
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
            // The previous state is restored before the game resumes, so the resumed game runs
            // from the restored state.
            this.screen.restorePreviousState();
            
            ScreenController.deleteSelectedMail(this.screen);
        } else if (action == -7) {
            this.screen.popup.visible = false;
        }
    }
}
