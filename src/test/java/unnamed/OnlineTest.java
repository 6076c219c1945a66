/*
 * Drives the online centre by key presses against a GameServer on a free port, with SmsService
 * hooked in through system properties, and reads ScreenController state through its fields and by
 * reflection. Every test first runs register, which uploads a local score, answers the region
 * prompt and waits for the first mail poll. The checks rest on the server handing out ids from
 * 1001 and on the mails and races in the data file. setUp points every request at the new server,
 * and tearDown halts the heartbeat and puts back the static fields that tests change.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.GameServer;
import stubs.SmsService;

/** The online centre (ScreenController) against the server and SMS stand-ins. */
public class OnlineTest {
	private GameServer server;
	private File smsLog;
	private ScreenController sc;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0, "stubs/data.txt");
		OnlineConfig.gateway = "http://127.0.0.1:" + server.port();
		smsLog = File.createTempFile("sms", ".log");
		// The SMS log named here is read back in personalInfoSavesRegionAndBindsPhone to find the
		// bind message.
		System.setProperty("sms.log", smsLog.getPath());
		System.setProperty("sms.server", OnlineConfig.gateway + "/sms");
		SmsService.register();
		// Cleared, so that the later check of number and prefix can only pass if they came from
		// this server's Bind reply.
		OnlineConfig.smsNumber = "";
		OnlineConfig.waiting = false;
	}

	@After
	public void tearDown() throws Exception {
		// Ends the heartbeat's 3-minute sleep for good, so that it cannot poll during later tests
		Field running = ScreenController.class.getDeclaredField("keepRunning");
		running.setAccessible(true);
		running.setBoolean(sc, false);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HeartbeatThread) {
				t.interrupt();
			}
		}
		server.stop();
		smsLog.delete();
		// Puts back the mailbox cap that fullMailboxRefusesPollUntilEmptied lowers to 4.
		OnlineConfig.maxMessages = 30;
		ScreenController.initialized = false;
	}

	@Test
	public void personalInfoSavesRegionAndBindsPhone() throws Exception {
		register(19);
		Emu.key(-5);
		await(() -> state() == 2 && !OnlineConfig.waiting);
		// 1001 is the server's first id, given on the upload in register.
		assertEquals(1001, sc.player.userId);
		assertFalse(sc.player.phoneBound);
		assertEquals("广东广州", sc.player.province + sc.player.city);
		Emu.keys(-2, -5);
		Emu.frames(4);
		Emu.keys(-2, -5, -6);
		await(() -> "保存成功！".equals(popup()));
		Emu.keys(-5, -2, -5);
		await(() -> popup().startsWith("短信发送成功！"));
		// Number and prefix match what the server's Bind reply sends.
		assertEquals("10661234GWBD", OnlineConfig.smsNumber + OnlineConfig.smsPrefix);
		// The text is the prefix, the user id and _5012, which the server's sms handler takes as a
		// bind for user 1001.
		assertTrue(new String(Files.readAllBytes(smsLog.toPath()), "UTF-8").contains("\t10661234\tGWBD1001_5012\n"));
		Emu.keys(-5, -7, -5);
		await(() -> state() == 2 && !OnlineConfig.waiting);
		assertEquals("深圳", sc.player.city);
		assertTrue(sc.player.phoneBound);
		// The server makes the phone "138" plus the id padded to eight digits, so 1001 gives
		// 13800001001.
		assertEquals("13800001001", sc.player.phoneNum);
		// a province picked with the left soft key brings its own cities
		RegionPicker rp = (RegionPicker) Emu.field(sc, "regionPage");
		Emu.key(-5);
		Emu.frames(4);
		Emu.keys(-2, -6);
		assertEquals(20, rp.provinceList.getSelected());
		// assertSame shows that the city list was handed that province's own array.
		assertSame(RegionPicker.CITIES[20], Emu.field(rp.cityList, "items"));
	}

	@Test
	public void racesJoinAndMyRace() throws Exception {
		register(0);
		Emu.keys(-2, -2, -2, -5);
		await(() -> state() == 8 && !OnlineConfig.waiting);
		// No race has been joined yet, so MyRace answers with count 0.
		assertFalse(sc.raceInfo.hasRace);
		Emu.key(-6);
		await(() -> state() == 10 && !OnlineConfig.waiting);
		// Both races come from the data file.
		assertEquals(2, sc.races.length);
		Emu.keys(-2, -5, -5);
		assertEquals("您不属于该地区，不能参加该地区赛事！", popup());
		Emu.keys(-5, -7, -5, -5);
		// The server's join checks run in order: an unbound phone gives code 3 and a bind offer;
		// after the SMS the same join gives 1, and a repeat gives 2.
		await(() -> popup().startsWith("您手机号没有绑定"));
		Emu.key(-6);
		await(() -> popup().startsWith("短信发送成功！"));
		Emu.keys(-5, -5);
		await(() -> "报名成功！".equals(popup()));
		Emu.keys(-5, -5);
		await(() -> popup().startsWith("您已经报名"));
		Emu.keys(-5, -7, -7, -5);
		await(() -> state() == 8 && !OnlineConfig.waiting);
		// MyRace returns the last race that was joined.
		assertEquals("全国守园挑战赛", sc.raceInfo.title);
		String[] labels = ((MenuHandler) Emu.field(sc, "contestPage")).labels;
		// The start date is the third label from the end of the contest page.
		assertEquals("举办时间：2024-06-01", labels[labels.length - 3]);
	}

	@Test
	public void pollFillsMailboxReadJoinDeleteVisitAndStatement() throws Exception {
		register(0);
		// Three unread mails came in with the poll that register waited for.
		assertEquals(3, sc.unreadMail);
		Emu.keys(-1, -5);
		String[] lines = (String[]) Emu.field(sc, "wrappedLines");
		assertEquals(6, state());
		assertEquals("400-0000000", lines[lines.length - 1]);
		Emu.keys(-7, -1, -5);
		assertEquals(7, state());
		assertEquals("新版本上线", sc.mailList.items[0].title);
		Emu.keys(-2, -5);
		assertEquals(4, state());
		assertTrue(sc.selectedMail.read);
		// Opening a mail marks it read and takes one off the unread count.
		assertEquals(2, sc.unreadMail);
		Emu.keys(-6, -5);
		await(() -> popup().startsWith("您手机号没有绑定"));
		Emu.keys(-7, -6, -2, -5, -5);
		Emu.keys(-2, -6, -2, -5, -5);
		// Each -6, -2, -5, -5 run deletes the selected mail, so two of the three are gone; the
		// record count shows that deletes reach the store.
		assertEquals(7, state());
		assertEquals(1, sc.mailList.itemCount);
		assertEquals(1, sc.unreadMail);
		assertEquals(1, new RecordStoreHelper(OnlineConfig.mailStoreName).getNumRecords());
		Emu.keys(-5, -5);
		assertEquals(0, sc.unreadMail);
		// Visiting the last mail opens its link through the emulator, which records it in
		// Emu.urls.
		assertEquals("[http://portal.games.example/gamecms/news]", Emu.urls.toString());
	}

	@Test
	public void fullMailboxRefusesPollUntilEmptied() throws Exception {
		OnlineConfig.maxMessages = 4;
		register(0);
		// A direct bind SMS makes the server add one more mail, addressed to user 1001.
		new URL(OnlineConfig.gateway + "/sms?to=10661234&text=GWBD1001_5012").openStream().close();
		sc.requestSender.sendRequest(5);
		await(() -> popup().startsWith("消息已满"));
		assertEquals(3, sc.mails.size());
		// The token stays at 3, so the refused mail is offered again: the server sends every mail
		// whose id is above the token.
		assertEquals("3", sc.savedToken);
		Emu.keys(-5, -2, -2, -2, -2, -5, -6, -2, -2, -5, -5);
		assertEquals(0, sc.mails.size() + sc.mailList.itemCount + sc.unreadMail);
		sc.requestSender.sendRequest(5);
		// Once the mailbox is empty, the same poll stores the bind mail.
		await(() -> sc.unreadMail == 1);
		assertEquals("手机绑定成功", ((RecordItem) sc.mails.elementAt(0)).title);
	}

	/**
	 * A fresh game with one local score enters the online centre (wheel icon 7), uploads it to register
	 * from province p, declines the bind prompt and opens the online menu, whose first mail poll is awaited.
	 */
	private void register(int p) throws Exception {
		// 1234 is the local score that the upload sends.
		sc = OnlineRankTest.openCentre(server.port(), 1234);
		Emu.keys(-6, -5);
		Emu.frames(4);
		for (int i = 0; i < p; i++) {
			Emu.key(-2);
		}
		Emu.keys(-5, -6);
		await(() -> state() == 5 && !OnlineConfig.waiting);
		// Dismisses the result, declines the bind offer, goes back to the local list and opens the
		// menu, which is state 1.
		Emu.keys(-5, -7, -7, -5);
		assertEquals(1, state());
		// The server returns the highest mail id it sent as the token, so "3" shows that the first
		// poll has been handled.
		await(() -> "3".equals(sc.savedToken));
	}

	private int state() {
		// screenState is a byte field, and the cast unboxes it.
		return (Byte) Emu.field(sc, "screenState");
	}

	private String popup() {
		// Empty while hidden, so callers can use equals and startsWith with no null check.
		return sc.popup.visible ? sc.popup.current.label : "";
	}

	/** Steps frames until a network reply has done its work, for at most 5 s */
	private void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 10 ms sleep plus a frame give about 5 s.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("no reply", i < 500);
			Thread.sleep(10);
			Emu.frame();
		}
		synchronized (sc.urlLoader) { // the loader holds it until it has handled the reply
		}
	}
}
