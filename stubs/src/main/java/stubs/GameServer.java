/*
 * Stand-in for the game's online server (the "online centre" of PROTOCOL.md), for local runs and tests.
 * Answers the nine *.aspx requests by path (the host is ignored) in the game's framing:
 * flag byte 0, i32 LE length, then i32 LE seq (echo of sequeceid), i32 LE type (echo of protocalid), body.
 * State is in memory; races, mails and the bind SMS number come from a data file (see stubs/data.txt).
 * GET /sms?to=..&text=.. is where the SMS stand-in (SmsService) reports a sent message.
 *
 * java -cp stubs/target/classes stubs.GameServer [port=5012] [datafile=stubs/data.txt]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements HttpHandler {
	static final int TOP = 10;

	static class User {
		int id, best = -1, lastRace;
		String province = "", city = "", phone = "";
		boolean bound;
		List<Integer> races = new ArrayList<Integer>();
	}

	static class Race {
		int id;
		String title, address, content, extra, start, end;
	}

	static class Mail {
		int id, raceId, kind, to = -1;
		String title, content, time, link;
	}

	final Map<Integer, User> users = new HashMap<Integer, User>();
	/** Users with a score, best first; equal scores keep the order they were reached in */
	final List<User> ranking = new ArrayList<User>();
	final Map<Integer, Race> races = new LinkedHashMap<Integer, Race>();
	final List<Mail> mails = new ArrayList<Mail>();
	String smsNumber = "10661234", smsPrefix = "GWBD";
	int nextId = 1001;
	HttpServer http;

	public static void main(String[] args) throws IOException {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5012,
				args.length > 1 ? args[1] : "stubs/data.txt");
		System.out.println("GameServer on http://127.0.0.1:" + s.port() + "/");
	}

	/** Port 0 picks a free port, see port() */
	public static GameServer start(int port, String dataFile) throws IOException {
		GameServer s = new GameServer();
		s.load(dataFile);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void load(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.replace("\\n", "\n").split("\\|", -1);
			if (f[0].equals("sms")) {
				smsNumber = f[1];
				smsPrefix = f[2];
			} else if (f[0].equals("race")) {
				Race r = new Race();
				r.id = Integer.parseInt(f[1]);
				r.title = f[2];
				r.address = f[3];
				r.content = f[4];
				r.extra = f[5];
				r.start = f[6];
				r.end = f[7];
				races.put(r.id, r);
			} else if (f[0].equals("mail")) {
				Mail m = new Mail();
				m.id = Integer.parseInt(f[1]);
				m.title = f[2];
				m.content = f[3];
				m.time = f[4];
				m.link = f[5];
				m.raceId = Integer.parseInt(f[6]);
				m.kind = Integer.parseInt(f[7]);
				mails.add(m);
			}
		}
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] reply;
		int status = 200;
		if (path.equals("/sms")) {
			reply = (sms(q.get("to"), q.get("text")) ? "bound" : "ignored").getBytes(StandardCharsets.UTF_8);
		} else {
			String name = path.substring(path.lastIndexOf('/') + 1);
			Out body = new Out();
			if (!answer(name, q, body)) {
				status = 404;
				reply = new byte[0];
			} else {
				Out out = new Out();
				out.i32(num(q.get("sequeceid"), 0));
				out.i32(num(q.get("protocalid"), 0));
				out.write(body.toByteArray(), 0, body.size());
				Out framed = new Out();
				framed.write(0);
				framed.i32(out.size());
				framed.write(out.toByteArray(), 0, out.size());
				reply = framed.toByteArray();
			}
		}
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	/** Writes the body for the request named by path; false for an unknown path */
	boolean answer(String name, Map<String, String> q, Out o) {
		int id = num(q.get("userid"), -1);
		User u = user(id);
		if (name.equals("UpLoadScore.aspx")) {
			if (u == null) u = user(nextId);
			if (q.containsKey("province")) u.province = q.get("province");
			if (q.containsKey("city")) u.city = q.get("city");
			int score = num(q.get("score"), 0);
			if (score > u.best) {
				ranking.remove(u);
				u.best = score;
				int i = 0;
				while (i < ranking.size() && ranking.get(i).best >= score) i++;
				ranking.add(i, u);
			}
			ranks(u, o);
		} else if (name.equals("DownLoadScore.aspx")) {
			ranks(u, o);
		} else if (name.equals("GetUserMsg.aspx")) {
			o.str(u == null ? "" : u.province);
			o.str(u == null ? "" : u.city);
			o.i16(u != null && u.bound ? 1 : 0);
			o.str(u == null ? "" : u.phone);
		} else if (name.equals("AlterUserMsg.aspx")) {
			if (u != null) {
				u.province = q.containsKey("province") ? q.get("province") : u.province;
				u.city = q.containsKey("city") ? q.get("city") : u.city;
			}
			o.i16(u != null ? 1 : 0);
		} else if (name.equals("Bind.aspx")) {
			o.str(smsNumber);
			o.str(smsPrefix);
		} else if (name.equals("JoinRace.aspx")) {
			Race r = races.get(num(q.get("raceId"), 0));
			int code;
			if (u == null || r == null) code = 0;
			else if (u.races.contains(r.id)) code = 2;
			else if (!u.bound) code = 3;
			else if (!r.address.isEmpty() && !r.address.equals(u.province) && !r.address.equals(u.city)) code = 4;
			else {
				u.races.add(r.id);
				u.lastRace = r.id;
				code = 1;
			}
			o.i16(0);
			o.write(code);
		} else if (name.equals("MyRace.aspx")) {
			Race r = u == null ? null : races.get(u.lastRace);
			o.i32(r == null ? 0 : 1);
			if (r != null) {
				o.i32(r.id);
				o.str(r.title);
				o.str(r.content.replace('\n', '|'));
				o.str(r.address);
				o.str(r.extra);
				o.str(r.start);
				o.str(r.end);
			}
		} else if (name.equals("Race.aspx")) {
			o.i32(races.size());
			for (Race r : races.values()) {
				o.i32(r.id);
				o.str(r.title);
				o.str(r.address);
				o.str(r.content);
				o.str(r.extra);
			}
		} else if (name.equals("Message.aspx")) {
			String token = q.containsKey("time") ? q.get("time") : "-1";
			int after = num(token, -1), last = after;
			List<Mail> out = new ArrayList<Mail>();
			for (Mail m : mails) {
				if (m.id > after && (m.to == -1 || m.to == id)) {
					out.add(m);
					last = Math.max(last, m.id);
				}
			}
			o.i32(out.size());
			for (Mail m : out) {
				o.i32(m.id);
				o.str(m.title);
				o.str(m.content);
				o.str(m.time);
				o.str(m.link);
				o.i32(m.raceId);
				o.i32(m.kind);
			}
			o.str(out.isEmpty() ? token : String.valueOf(last));
		} else {
			return false;
		}
		return true;
	}

	/** Header userId, rank, score, then the top N; rank is the 1-based place, past N for one outside it */
	void ranks(User u, Out o) {
		int n = Math.min(TOP, ranking.size());
		o.i32(u == null ? -1 : u.id);
		o.i32(u == null || u.best < 0 ? ranking.size() + 1 : ranking.indexOf(u) + 1);
		o.i32(u == null || u.best < 0 ? 0 : u.best);
		o.i32(n);
		for (int i = 0; i < n; i++) {
			User r = ranking.get(i);
			o.i32(r.id);
			o.str(r.province + r.city);
			o.i32(r.best);
		}
	}

	/** A bind SMS "<prefix><userId>_5012" to the bind number binds that user; the result comes as a mail */
	synchronized boolean sms(String to, String text) {
		if (to == null || text == null || !to.replace("sms://", "").equals(smsNumber)
				|| !text.matches(java.util.regex.Pattern.quote(smsPrefix) + "\\d+_5012")) return false;
		User u = user(Integer.parseInt(text.substring(smsPrefix.length(), text.indexOf('_', smsPrefix.length()))));
		u.bound = true;
		u.phone = "138" + String.format("%08d", u.id);
		Mail m = new Mail();
		for (Mail o : mails) m.id = Math.max(m.id, o.id);
		m.id++;
		m.to = u.id;
		m.title = "手机绑定成功";
		m.content = "您的手机号" + u.phone + "已绑定成功，\n现在可以报名参加官方赛事了！";
		m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		m.link = "";
		m.kind = 1;
		mails.add(m);
		return true;
	}

	/** The user with this id, created if new; null for a negative id */
	User user(int id) {
		if (id < 0) return null;
		User u = users.get(id);
		if (u == null) {
			u = new User();
			u.id = id;
			users.put(id, u);
			nextId = Math.max(nextId, id + 1);
		}
		return u;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The client percent-encodes every UTF-8 byte of some values; all are decoded as UTF-8 */
	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** Little-endian writer in the client's encodings */
	static class Out extends ByteArrayOutputStream {
		void i16(int v) {
			write(v);
			write(v >> 8);
		}

		void i32(int v) {
			i16(v);
			i16(v >> 16);
		}

		/** u16 LE byte length, then UTF-16LE; NULs are dropped (the client reads a leading NUL as null) */
		void str(String s) {
			byte[] b = s.replace("\0", "").getBytes(StandardCharsets.UTF_16LE);
			i16(b.length);
			write(b, 0, b.length);
		}
	}
}
