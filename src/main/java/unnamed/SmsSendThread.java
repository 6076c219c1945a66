package unnamed;

public final class SmsSendThread extends Thread {

	/**
	 * Le SmsSender associé
	 */
	private final SmsSender sender;
	
	
	/**
	 * Constructeur
	 * 
	 * @param sender
	 *            Le SmsSender associé
	 * @param flag
	 *            Non utilisé
	 */
	private SmsSendThread(SmsSender sender, byte flag) {
		this.sender = sender;
	}
	
	
	/**
	 * @see Thread#run()
	 */
	public final void run() {
		// If there are no messages to send, stop thread
		int counter = this.sender.messages.size();
		if (counter == 0) {
			return;
		}
		
		// Send all messages
		for (; counter > 0; counter--) {
			try {
				// Get the ConfigEntry <SmsNumber, Message> (messages stored as ConfigEntry in vector)
				ConfigEntry smsSt = (ConfigEntry) this.sender.messages.elementAt(0);
				System.out.println("phoneNumber="+smsSt.key+" text="+smsSt.value);
				// Send the message
                if (!SmsSender.send(smsSt.key, smsSt.value)) {
                    // Only call onSmsSent if needed
                    if (this.sender.host != null) {
                        // On failure the message stays at index 0 and the run ends without the
                        // success callback. The remaining messages are kept.
                        this.sender.host.onSmsSent(false);
                    }
                    System.out.println("send failtrue!");
					return;
                }
                
				// Wait one second between messages
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// An interrupted wait does not stop sending. The message was already sent, so it
				// is still removed below.
				e.printStackTrace();
			}
			
			// Remove the message from the vector so that element(0) is the
			// next message
			this.sender.messages.removeElementAt(0);
		}
		
		// Only call onSmsSent if needed
        if (this.sender.host != null) {
            this.sender.host.onSmsSent(true);
        }
        System.out.println("send success!");
	}
	
	
	/**
	 * Constructeur
	 * 
	 * @param sender
	 *            Le SmsSender associé
	 */
	public SmsSendThread(SmsSender sender) {
		this(sender, (byte) 0);
	}

}
