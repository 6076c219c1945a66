/*
 * Stand-in for the operator's SMS service, as a MicroEmulator extension: `--impl stubs.SmsService`
 * (or SmsService.register() in a test) makes Connector.open("sms://<number>") give a connection
 * that accepts text messages. Each sent message is appended to the file named by the system property
 * sms.log (default sms.log) as "time<TAB>to<TAB>text", and, if the system property sms.server is set
 * (e.g. http://127.0.0.1:5012/sms), forwarded to it as GET ?to=..&text=.. (see GameServer).
 */
package stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsService extends ConnectorAdapter implements ImplementationInitialization {

	public static void register() {
		ImplFactory.registerGCF("sms", new SmsService());
	}

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return new Conn(name);
	}

	/** Logs the message, then forwards it to sms.server if set */
	static synchronized void deliver(String to, String text) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.log", "sms.log"), true), "UTF-8");
		w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + to + "\t" + text + "\n");
		w.close();
		String server = System.getProperty("sms.server");
		if (server == null || server.length() == 0) return;
		HttpURLConnection c = (HttpURLConnection) new URL(server + "?to=" + URLEncoder.encode(to, "UTF-8")
				+ "&text=" + URLEncoder.encode(text, "UTF-8")).openConnection();
		try {
			if (c.getResponseCode() != 200) throw new IOException("sms.server answered " + c.getResponseCode());
			c.getInputStream().close();
		} finally {
			c.disconnect();
		}
	}

	static class Conn implements MessageConnection {
		final String address;

		Conn(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			return newMessage(type, address);
		}

		public Message newMessage(String type, String address) {
			// Binary messages are refused here, though WMA defines them as a valid type.
			if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException(type);
			Text t = new Text();
			t.address = address;
			return t;
		}

		/**
		 * Always 1 here, whatever the length; a WMA connection gives the real segment count, or 0
		 * if the message cannot be sent.
		 */
		public int numberOfSegments(Message msg) {
			return 1;
		}

		public Message receive() throws IOException {
			throw new IOException("receive not supported");
		}

		public void send(Message msg) throws IOException {
			if (!(msg instanceof TextMessage)) throw new IllegalArgumentException("text only");
			String to = msg.getAddress();
			String text = ((TextMessage) msg).getPayloadText();
			deliver(to.startsWith("sms://") ? to.substring(6) : to, text == null ? "" : text);
		}

		public void setMessageListener(MessageListener l) {
		}

		public void close() {
		}
	}

	static class Text implements TextMessage {
		String address, text;
		final Date time = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return time;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
