package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Key handler of a popup: keys -6 and -5 delete the record store and clear the
 * mails, key -7 closes the popup
 */
final class ResetHandler implements SoftKeyListener {
	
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
	ResetHandler(ScreenController screen) {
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
            RecordStoreHelper db = new RecordStoreHelper(OnlineConfig.mailStoreName);
            // The popup is closed first, so it is closed even if the deletion fails.
            screen.popup.visible = false;
            try {
                // A failed deletion is only printed. The mail state below is still cleared, so the
                // screen may show no mail while the store remains.
                RecordStore.deleteRecordStore(db.recordStoreName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.screen.unreadMail = 0;
            this.screen.mailList.clear();
            this.screen.mails.removeAllElements();
            // After clearing the old list, a new instance replaces it.
            this.screen.mailList = new MailList();
        } else if (action == -7) {
            this.screen.popup.visible = false;
        }
    }
}
