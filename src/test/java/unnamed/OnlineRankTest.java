package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.GameServer;

public class OnlineRankTest {
	/** A fresh game with one local score (ABC score), in the online centre opened from wheel icon 7. */
	static ScreenController openCentre(int port, int score) throws Exception {
		OnlineConfig.gateway = "http://127.0.0.1:" + port;
		OnlineConfig.networkRefused = false;
		Emu.start();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// This is the local record format: a count, then a name and a score for each entry. Here
		// it holds one entry, ABC.
		d.writeInt(1);
		d.writeUTF("ABC");
		d.writeInt(score);
		GameStorage.saveRecord("gardenWar_record", b.toByteArray());
		Emu.frames(10);
		for (int i = 0; i < 3; i++) { // turns icon 7 to the centre
			Emu.key(-4);
			Emu.frames(10);
		}
		Emu.key(-5);
		return (ScreenController) Emu.field(Emu.canvas.scene, "subScene");
	}

	/** Steps frames while a request is out (it runs on its own thread). */
	private static void waitNet(ScreenController sc) {
		waitNet(sc, () -> OnlineConfig.waiting);
	}

	private static void waitNet(ScreenController sc, BooleanSupplier busy) {
		long end = System.currentTimeMillis() + 10000;
		do {
			Emu.frame();
		} while (busy.getAsBoolean() && System.currentTimeMillis() < end);
		// The flag can clear before the loader has finished with the reply. Taking its lock waits
		// for that, so the asserts that follow see the reply's effects.
		synchronized (sc.urlLoader) { // the loader holds it until it has handled the reply
			assertFalse(busy.getAsBoolean());
		}
	}

	private static void keys(int... codes) {
		for (int k : codes) {
			Emu.key(k);
			// A dropdown takes keys only after it has opened, so four frames run after each key.
			Emu.frames(4); // a dropdown takes keys once it has opened
		}
	}

	@Test
	public void uploadRegistersThePlayerAndRankingsShowItsRow() throws Exception {
		GameServer server = GameServer.start(0, "stubs/data.txt");
		try {
			// Nine uploads with userid -1 and scores 100 to 108 all beat 50, so the centre's
			// upload ranks tenth.
			for (int i = 0; i < 9; i++) { // nine better players: ours will be tenth, below the fold
				new URL("http://127.0.0.1:" + server.port() + "/UpLoadScore.aspx?userid=-1&score=" + (100 + i)).openStream().close();
			}
			ScreenController sc = openCentre(server.port(), 50);
			assertEquals((byte) 0, Emu.field(sc, "screenState"));
			Emu.key(-6); // upload: an unregistered player picks a region first
			assertEquals((byte) 2, Emu.field(sc, "screenState"));
			keys(-5, -2, -5, -2, -5, -2, -2, -5); // province 天津, then city 南开
			Emu.key(-6);
			waitNet(sc);
			assertEquals((byte) 5, Emu.field(sc, "screenState"));
			assertEquals("上传成功，恭喜您获得排行榜第10名，系统给您分配的id为：1010", sc.popup.current.label);
			// The tenth row is below the fold, so the list opens scrolled down by one.
			assertEquals(1, Emu.field(sc, "scrollTop"));
			assertEquals("天津南开", sc.rankings[9].address);
			assertEquals(50, sc.rankings[9].score);

			Emu.key(-5); // next comes the bind offer
			Emu.key(-7);
			Emu.key(-7); // back to the local list
			Emu.key(-5); // the centre's menu (its mail poll goes out first)
			waitNet(sc, () -> sc.unreadMail == 0);
			Emu.key(-2);
			Emu.key(-5); // 网络排行
			waitNet(sc);
			assertEquals((byte) 5, Emu.field(sc, "screenState"));
			assertEquals(1, Emu.field(sc, "scrollTop"));
			assertEquals(1010, sc.rankings[9].userId);

			Emu.key(-7);
			Emu.key(-7);
			Emu.key(-7); // leaves the centre
			Emu.key(-5); // and comes back: the id was saved
			assertEquals(1010, ((ScreenController) Emu.field(Emu.canvas.scene, "subScene")).player.userId);
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedRequestsEndInANoticeAndStaleRepliesAreDropped() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger hits = new AtomicInteger();
		// The reply sits in an array so that the handler picks up the later replacement without
		// being recreated.
		byte[][] reply = {{1}}; // flag 1: the server failed
		s.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, reply[0].length);
			ex.getResponseBody().write(reply[0]);
			ex.close();
		});
		s.start();
		try {
			ScreenController sc = openCentre(s.getAddress().getPort(), 50);
			Emu.key(-5); // network ranking
			waitNet(sc);
			// The count is one request plus three retries: 4.
			assertEquals(4, hits.get()); // three retries
			assertEquals("连接网络失败，请重试！", sc.popup.current.label);

			// The buffer is 29 bytes: a flag byte of 0, a length of 24, and 24 bytes of body that
			// begin with the sequence id and a 1. The sequence id is one past the current one, so
			// the reply belongs to no request and is dropped.
			ByteBuffer b = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 0).putInt(24).putInt(OnlineConfig.sequenceId + 1).putInt(1); // an empty ranking for another request
			reply[0] = b.array();
			Emu.key(-5);
			Emu.key(-5);
			waitNet(sc);
			assertEquals((byte) 0, Emu.field(sc, "screenState"));
			// The dropped reply changes nothing: the screen stays at 0 and no ranking is set.
			assertNull(sc.rankings);
		} finally {
			s.stop(0);
		}
		// The server has stopped, so the connection is refused, and this failure ends in the same
		// notice.
		ScreenController sc = openCentre(s.getAddress().getPort(), 50); // nothing listens there now
		Emu.key(-5);
		waitNet(sc);
		assertEquals("连接网络失败，请重试！", sc.popup.current.label);
	}

	@Test
	public void aShortReplyFailsAndRetriesKeepTheirRequest() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> asked = new Vector<String>();
		// out signals that the first request has arrived. held keeps the handler blocked, so that
		// request is still out while a second one is tried.
		CountDownLatch out = new CountDownLatch(1), held = new CountDownLatch(1);
		boolean[] cut = {false};
		s.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			out.countDown();
			try {
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			String q = ex.getRequestURI().getQuery();
			// The +10 skips the ten characters of "sequeceid=".
			int seq = Integer.parseInt(q.substring(q.indexOf("sequeceid=") + 10).split("&")[0]);
			// an empty ranking of 24 bytes that announces 26, or flag 1: the server failed
			ByteBuffer b = ByteBuffer.allocate(cut[0] ? 29 : 1).order(ByteOrder.LITTLE_ENDIAN);
			// The cut reply announces 26 bytes after the length field but carries 29 - 5 = 24, two
			// short.
			b.put((byte) (cut[0] ? 0 : 1));
			if (cut[0]) {
				b.putInt(26).putInt(seq).putInt(1);
			}
			ex.sendResponseHeaders(200, b.capacity());
			ex.getResponseBody().write(b.array());
			ex.close();
		});
		s.start();
		try {
			ScreenController sc = openCentre(s.getAddress().getPort(), 50);
			Emu.key(-5); // network ranking
			// a request made while it is out is not queued, and its retries keep their own target
			assertTrue(out.await(5, TimeUnit.SECONDS));
			// false: the loader is still busy with the first request, and the new one is not
			// queued.
			assertFalse(sc.urlLoader.request("http://127.0.0.1/other.aspx?sequeceid=0", ""));
			held.countDown();
			waitNet(sc);
			assertEquals(4, asked.size());
			// All four hits went to one path, so the retries repeated the original request rather
			// than the refused one.
			assertEquals(1, asked.stream().distinct().count());

			cut[0] = true;
			Emu.key(-5);
			Emu.key(-5);
			waitNet(sc);
			assertEquals("连接网络失败，请重试！", sc.popup.current.label);
			assertNull(sc.rankings);
		} finally {
			s.stop(0);
		}
	}
}
