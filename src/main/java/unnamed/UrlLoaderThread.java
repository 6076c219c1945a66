/*
 * Sends one HTTP request on its own thread and keeps the parsed reply for a thread waiting on the
 * UrlLoader lock. run splits the URL into host and path, connects through OnlineConfig.gateway,
 * and posts the body if there is one. receiveResponse then reads a flag byte and a length-prefixed
 * payload into response, and run sets success. A listener, when present, gets status messages, and
 * a thread still pending on the lock is woken with notify; on the normal path that wake-up needs a
 * listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class UrlLoaderThread extends Thread {
  private HttpConnection connection;

  private String url;
  /**
   * Form-encoded request body; when it is null or empty, nothing is written and no POST is set.
   */
  private String body;

  ScreenController listener;
  boolean success;
  private UrlLoader waitLock;
  private DataInputStream input;
  private DataOutputStream output;

  ByteReader response;
  /**
   * Set when the flag byte is non-zero while the lock's attempts count is 3 or less; it is never
   * cleared here.
   */
  boolean retry;

  public UrlLoaderThread(String url, String body, ScreenController listener, UrlLoader waitLock) {
    this.listener = listener;
    this.url = url;
    this.body = body;
    this.waitLock = waitLock;
  }

  public final void run() {
    try {
      this.success = false;
      // Strip the "http://" prefix and split into host and path
      String address = this.url.substring(7, this.url.length());
      int pathStart;
      if ((pathStart = address.indexOf('/')) == -1) {
        pathStart = address.indexOf('?');
      }

      String host = address.substring(0, pathStart);
      String path = address.substring(pathStart, address.length());

      // Connects to the gateway with the original path, and the real host travels in the
      // X-Online-Host header.
      this.connection = (HttpConnection) Connector.open(OnlineConfig.gateway + path);
      this.connection.setRequestProperty("X-Online-Host", host);
      this.sendBody();
      if (this.listener != null) {
        this.listener.onNetworkSignal("等待应答");
      }

      if (this.receiveResponse()) {
        this.success = true;
      }

      if (this.listener == null) {
        return;
      }

      if (!this.waitLock.pending) {
        return;
      }

      // The pending check is repeated inside the lock because notify needs the monitor and the
      // flag can change before it is taken.
      synchronized (this.waitLock) {
        if (this.waitLock.pending) {
          this.waitLock.notify();
        }
      }
    } catch (Exception e) {
      // A request that failed before receiveResponse still closes its connection.
      try {
        if (this.connection != null) this.connection.close();
      } catch (IOException ex) {
      }
      if (e instanceof SecurityException && this.listener != null) {
        this.waitLock.cancelled = true;
        OnlineConfig.networkRefused = true;
        this.listener.onConnectFailed();
      }

      // This wake-up happens with or without a listener.
      if (this.waitLock.pending) {
        synchronized (this.waitLock) {
          if (this.waitLock.pending) {
            this.waitLock.notify();
          }
          return;
        }
      }
    }
  }

  private void sendBody() throws IOException {
    if (this.body != null && this.body.length() != 0) {
      this.connection.setRequestMethod("POST");
      this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      byte[] bytes = this.body.getBytes("UTF-8");
      // The length counts UTF-8 bytes, not characters, so the body "a=中" gives 5.
      this.connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
      this.output = this.connection.openDataOutputStream();

      for (int i = 0; i < bytes.length; ++i) {
        this.output.write(bytes[i]);
      }
      this.output.close();
    }
  }

  private boolean receiveResponse() {
    try {
      int responseCode = this.connection.getResponseCode();
      if (responseCode != 200) {
        return false;
      }

      this.input = this.connection.openDataInputStream();
      DataInputStream in = this.input;
      // A first byte of 0 announces a 4-byte length and then the payload; any other value,
      // including -1 at end of stream, counts as an attempt and yields no data.
      int flag = in.read();
      System.out.println("标志位：" + flag);
      byte[] data;
      if (flag == 0) {
        byte[] lengthBytes = new byte[4];
        int i = 0;

        while (true) {
          if (i >= lengthBytes.length) {
            int length = new ByteReader(lengthBytes).readInt(4);
            System.out.println("长度： " + length);
            // Payloads over 102400 bytes are rejected without being read.
            if (length > 102400) {
              data = null;
              break;
            }

            byte[] payload = new byte[length];
            for (int j = 0; j < payload.length; ++j) {
              payload[j] = in.readByte();
              // Progress is reported every 1024 bytes, so a 4096-byte payload reports 0, 25, 50
              // and 75 percent.
              if (j % 1024 == 0 && this.listener != null) {
                this.listener.onNetworkSignal("正在接收" + j * 100 / length + "%");
              }
            }

            data = payload;
            break;
          }

          // Without a listener no length byte is read, so the reply is always rejected.
          if (this.listener == null) {
            data = null;
            break;
          }

          lengthBytes[i] = in.readByte();
          ++i;
        }
      } else {
        this.waitLock.attempts++;
        if (this.waitLock.attempts <= 3) {
          this.retry = true;
        }
        data = null;
      }

      if (data == null) {
        return false;
      }

      this.response = new ByteReader(data);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      // Input and connection are closed on every path and set to null, so run's catch finds
      // nothing left to close.
      if (this.input != null) {
        try {
          this.input.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

        this.input = null;
      }

      if (this.connection != null) {
        try {
          this.connection.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

        this.connection = null;
      }
    }
  }
}
