/*
 * Runs one HTTP exchange on its own thread. run splits the URL into host and path, opens the path
 * through OnlineConfig.gateway with the host sent as X-Online-Host, and posts the body through
 * writeBody when there is one. readResponse then reads a length-prefixed reply into result.
 * Progress and failure go to the listener, and when lock.done is set the thread calls notify on
 * the shared NetworkTask.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class HttpFetchThread extends Thread {
  private HttpConnection connection;
  private String url;
  private String body;
  MainMenuScreen listener;
  boolean succeeded;
  private NetworkTask lock;
  private DataInputStream input;
  private DataOutputStream output;
  ScoreReplyReader result;

  public HttpFetchThread(String url, String body, MainMenuScreen listener,
      NetworkTask lock) {
    this.listener = listener;
    this.url = url;
    this.body = body;
    this.lock = lock;
  }

  @Override
  public final void run() {
    try {
      this.succeeded = false;
      // The URL is taken to begin with a seven-character scheme prefix, and hostEnd is the index
      // of the first '/' after it, or of '?' when there is no slash. For the text "h/p?q" after
      // the prefix, host is "h" and path is "/p?q". With neither character, hostEnd is -1, the
      // substring throws, and the catch block handles it.
      int split = 7;
      int hostEnd = (split = this.url.substring(split,
          this.url.length()).indexOf('/')) == -1
          ? this.url.substring(7, this.url.length()).indexOf('?')
          : split;
      String host = this.url.substring(7, 7 + hostEnd);
      String path = this.url.substring(7 + hostEnd, this.url.length());

      // the request goes through the WAP gateway; the real host is sent as a header
      this.connection = (HttpConnection) Connector
          .open(OnlineConfig.gateway + path);
      this.connection.setRequestProperty("X-Online-Host", host);
      this.writeBody();

      if (this.listener != null) {
        this.listener.onNetworkMessage("等待应答");
      }

      if (this.readResponse()) {
        this.succeeded = true;
      }

      if (this.listener == null) {
        return;
      }
      // notify happens only when there is a listener and lock.done is set, and the flag is checked
      // again while holding the lock.
      if (!lock.done) {
        return;
      }
      synchronized (this.lock) {
        if (this.lock.done) {
          this.lock.notify();
        }
      }
    } catch (Exception e) {
      // A request that failed before readResponse still closes its connection.
      try {
        if (this.connection != null) this.connection.close();
      } catch (IOException ex) {
      }
      // Only a SecurityException with a listener sets Config.noNetwork and lock.done. Other
      // exceptions notify only if lock.done was already true.
      if (e instanceof SecurityException && this.listener != null) {
        Config.noNetwork = true;
        this.lock.done = true;
        this.listener.onNetworkFail();
      }

      if (this.lock.done) {
        synchronized (this.lock) {
          if (this.lock.done) {
            this.lock.notify();
          }
        }
      }
    }
  }

  private void writeBody() throws IOException {
    // With a null or empty body nothing is written, and the request keeps the connection's default
    // method.
    if (this.body == null || this.body.length() == 0) {
      return;
    }
    int n = 0;
    this.connection.setRequestMethod(HttpConnection.POST);
    this.connection.setRequestProperty("Content-Type",
        "application/x-www-form-urlencoded");
    // Content-Length counts UTF-8 bytes, not characters, so two Chinese characters give 6.
    byte[] bytes = this.body.getBytes("UTF-8");
    n = bytes.length;
    this.connection.setRequestProperty("Content-Length",
        Integer.toString(n));

    this.output = ((OutputConnection) this.connection)
        .openDataOutputStream();

    for (n = 0; n < bytes.length; ++n) {
      this.output.write(bytes[n]);
    }
    this.output.close();
  }

  private boolean readResponse() {
    try {
      // On any non-200 status, finally still closes and nulls the stream and connection.
      if (this.connection.getResponseCode() != 200) {
        return false;
      } else {
        this.input = ((InputConnection) this.connection)
            .openDataInputStream();
        DataInputStream in = this.input;
        byte[] buffer = new byte[4];

        // Without a listener the header is never read and the request counts as failed.
        for (int i = 0; i < buffer.length; ++i) {
          if (this.listener != null) {
            buffer[i] = in.readByte();
          } else {
            return false;
          }
        }

        // the first four bytes hold the length of the payload
        ScoreReplyReader header = new ScoreReplyReader(buffer);
        int length = header.readInt(4);
        System.out.println("长度： " + length);
        if (length > 102400) {
          return false;
        } else {
          buffer = new byte[length];

          for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = in.readByte();

            // Progress is sent at byte 0 and every 1024 bytes after it, so i = 1024 of 4096 shows
            // 25%.
            if (i % 1024 == 0) {
              int percent = i * 100 / length;
              this.listener.onNetworkMessage("正在接收" + percent + "%");
            }
          }

          if (buffer == null) {
            return false;
          } else {
            this.result = new ScoreReplyReader(buffer);
            return true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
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
