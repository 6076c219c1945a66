package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    public static SmsSender instance;
    Vector messages;
    public Thread worker;
    public ScreenController host;

    public SmsSender() {
        this.messages = new Vector();
    }

    public void addAll(ConfigEntry[] items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length; ++i) {
            ConfigEntry item = items[i];
            // Null entries are skipped and duplicates are kept; a null array adds nothing.
            if (item == null) continue;
            this.messages.addElement(item);
        }
    }

    static boolean send(String address, String content) {
        MessageConnection conn = null;
        try {
            final StringBuffer addr = new StringBuffer();
            addr.append("sms://");
            addr.append(address);
            String target = addr.toString();
            System.out.println(new StringBuffer().append("address=")
                    .append(target).toString());
            conn = (MessageConnection) Connector.open(target);
            TextMessage sms = (TextMessage) conn.newMessage("text");
            sms.setAddress(target);
            sms.setPayloadText(content);
            conn.send(sms);
            // On success the connection is closed here; on failure the catch closes it instead.
            if (conn != null) conn.close();
            return true;
        } catch (Exception ex) {
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
            return false;
        }
    }
}
