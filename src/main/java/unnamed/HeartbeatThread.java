package unnamed;

/**
 * Sends code 5 every three minutes while the screen is running
 * 
 */
final class HeartbeatThread extends Thread {
	
	/**
	 * L'écran associé
	 */
	private final ScreenController screen;
	
	
	/**
	 * Constructeur
	 * 
	 * @param screen
	 *            L'écran associé
	 */
	HeartbeatThread(ScreenController screen) {
		this.screen = screen;
	}
	
	
	/**
	 * @see Thread#run()
	 */
	public final void run() {
		while (ScreenController.isRunning(this.screen)) {
			try {
				// A failed send is only printed, and the loop keeps going.
				this.screen.requestSender.sendRequest(5);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				// isRunning is checked only after this sleep. The thread can outlive the screen by
				// up to three minutes and send once more if the screen runs again.
				Thread.sleep(3 * 60 * 1000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
}
