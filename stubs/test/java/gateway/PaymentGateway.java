package gateway;

import com.dspread.xpos.QPOSService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnovio.common.pos.HexUtils;
import com.valnovio.wepayplatform.ShadowValnovioCrypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Stand-in for the payment gateway that both SDKs talk to, which can't be had here: a small HTTP
 * server on loopback. Every request is a form POST whose field PACKET is {"project_id", "param"};
 * every answer is {"code", "msg", "data"}, code "00" for success. It keeps sessions (token, the
 * caller's session key, a work key), orders, device work keys and the accounts of the file given
 * by the system property gateway.accounts (else gateway_accounts.csv), and does the gateway's work
 * with the crypto library stand-in's RSA key pair and 3DES.
 */
public class PaymentGateway {
	static class Failure extends Exception {
		final String code;

		Failure(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Session {
		String sessionKey, workKey;
	}

	static class Account {
		String pin, cardType, bankName;
		long balance;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private final HttpServer server;
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
	private final Map<String, byte[]> deviceKeys = new ConcurrentHashMap<>();
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, byte[]> signatures = new ConcurrentHashMap<>();
	private final AtomicInteger serial = new AtomicInteger();
	/** The path of each request, in order. */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** Starts on a loopback port (0: any free one). */
	public static PaymentGateway start(int port) throws IOException {
		return new PaymentGateway(port);
	}

	private PaymentGateway(int port) throws IOException {
		String file = System.getProperty("gateway.accounts");
		List<String> lines;
		if (file != null) {
			lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		} else {
			try (InputStream in = PaymentGateway.class.getClassLoader().getResourceAsStream("gateway_accounts.csv")) {
				lines = List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
			}
		}
		for (String line : lines) {
			String[] f = line.trim().split(",");
			if (f.length < 5 || line.startsWith("#"))
				continue;
			Account account = new Account();
			account.pin = f[1];
			account.balance = Long.parseLong(f[2]);
			account.cardType = f[3];
			account.bankName = f[4];
			accounts.put(f[0], account);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address the SDKs' setting gateway.url takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** An account's balance in fen. */
	public long balance(String pan) {
		return accounts.get(pan).balance;
	}

	/** The signature file kept for an order, or null. */
	public byte[] signature(String orderId) {
		return signatures.get(orderId);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		JSONObject answer = new JSONObject();
		try {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> form = new HashMap<>();
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			JSONObject packet = new JSONObject(form.get("PACKET"));
			Object param = packet.get("param");
			JSONObject p = param instanceof JSONObject ? (JSONObject) param : new JSONObject((String) param);
			answer.put("data", dispatch(path, p, form));
			answer.put("code", "00").put("msg", "成功");
		} catch (Failure f) {
			answer = new JSONObject(Map.of("code", f.code, "msg", f.getMessage()));
		} catch (Exception e) {
			answer = new JSONObject(Map.of("code", "01", "msg", "报文格式错误"));
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject dispatch(String path, JSONObject p, Map<String, String> form) throws Exception {
		if (path.endsWith("verify/verify.do"))
			return verify(p);
		if (path.endsWith("order/createOrder.do") || path.endsWith("order/stream/createOrder.do"))
			return createOrder(p);
		if (path.endsWith("zpos/getDwk.do"))
			return deviceKey(p);
		if (path.endsWith("pos/pay.do"))
			return pay(p);
		if (path.endsWith("zpos/queryBalance.do"))
			return queryBalance(decipherPacket(p), session(p));
		if (path.endsWith("query/cardBalance.do"))
			return queryBalance(p, session(p));
		if (path.endsWith("zpos/signature.do")) {
			signatures.put(p.getString("orderId"), form.get("signature").getBytes(StandardCharsets.ISO_8859_1));
			return new JSONObject();
		}
		throw new Failure("404", "接口不存在");
	}

	private JSONObject verify(JSONObject p) throws Exception {
		String merchantCode = p.getString("merchantCode");
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getMimeDecoder().decode(ShadowValnovioCrypto.readKey("gateway_private.key")))));
		Session session = new Session();
		session.sessionKey = new String(rsa.doFinal(Base64.getMimeDecoder().decode(p.getString("twk"))), StandardCharsets.UTF_8);
		session.workKey = Base64.getEncoder().encodeToString(random(24));
		String token = HexUtils.toHex(random(16));
		sessions.put(token, session);
		String wk = Base64.getEncoder().encodeToString(ShadowValnovioCrypto.tripleDes(Cipher.ENCRYPT_MODE,
				session.workKey.getBytes(StandardCharsets.UTF_8), session.sessionKey.getBytes(StandardCharsets.UTF_8)));
		return new JSONObject().put("merchantName", "示例商户" + merchantCode).put("token", token).put("wk", wk);
	}

	private JSONObject createOrder(JSONObject p) throws Exception {
		JSONObject order = decipherPacket(p);
		String amount = order.optString("totalAmount");
		if (!amount.matches("[0-9]+") || Long.parseLong(amount) <= 0)
			throw new Failure("13", "订单金额无效");
		String orderId = "OD" + System.currentTimeMillis() + serial.incrementAndGet();
		order.put("orderId", orderId).put("merchantCode", p.getString("merchantCode"));
		orders.put(orderId, order);
		return new JSONObject().put("memberId", "MB" + p.getString("merchantCode")).put("orderId", orderId)
				.put("merchantName", "示例商户" + p.getString("merchantCode"));
	}

	private JSONObject deviceKey(JSONObject p) throws Exception {
		byte[] key = random(16);
		deviceKeys.put(p.getString("sn"), key);
		String check = HexUtils.toHex(QPOSService.cipher(key, new byte[8], false, true)).substring(0, 8);
		return new JSONObject().put("dwk", HexUtils.toHex(key) + check);
	}

	private JSONObject pay(JSONObject p) throws Exception {
		Session session = session(p);
		JSONObject req = decipherPacket(p);
		JSONObject order = orders.get(req.optString("orderId"));
		if (order == null)
			throw new Failure("25", "订单不存在");
		synchronized (accounts) {
			if (order.optBoolean("paid"))
				throw new Failure("94", "订单已支付");
			String pan = checkedCard(req, session);
			Account account = accounts.get(pan);
			long amount = order.getLong("totalAmount");
			if (account.balance < amount)
				throw new Failure("51", "余额不足");
			account.balance -= amount;
			order.put("paid", true);
			return result(pan, account).put("merchantCode", order.getString("merchantCode"))
					.put("outOrderId", order.optString("outOrderId")).put("orderId", order.getString("orderId"))
					.put("totalAmount", String.valueOf(amount)).put("instructCode", order.getString("orderId"));
		}
	}

	private JSONObject queryBalance(JSONObject req, Session session) throws Exception {
		String pan = checkedCard(req, session);
		return result(pan, accounts.get(pan)).put("merchantCode", req.optString("merchantCode"))
				.put("outOrderId", req.optString("outOrderId"));
	}

	private JSONObject result(String pan, Account account) throws Exception {
		return new JSONObject().put("balance", String.valueOf(account.balance)).put("cardNo", pan)
				.put("cardType", account.cardType).put("bankName", account.bankName)
				.put("transTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private Session session(JSONObject p) throws Failure {
		Session session = sessions.get(p.optString("token"));
		if (session == null)
			throw new Failure("02", "令牌无效");
		return session;
	}

	private JSONObject decipherPacket(JSONObject p) throws Exception {
		Session session = session(p);
		return new JSONObject(new String(ShadowValnovioCrypto.tripleDes(Cipher.DECRYPT_MODE,
				Base64.getMimeDecoder().decode(p.getString("packChiper")), session.sessionKey.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8));
	}

	/**
	 * The card's PAN, after the PIN check that the input mode asks for. A reader's request ("trackInfo")
	 * has its track and PIN block under the reader's work key and its input mode under the session's
	 * work key; the phone's (NFC) has all of them under the session's work key.
	 */
	private String checkedCard(JSONObject req, Session session) throws Exception {
		String track, block = null;
		String inputMode = null;
		if (req.has("trackInfo")) {
			byte[] deviceKey = deviceKeys.get(req.optString("sn"));
			if (deviceKey == null)
				throw new Failure("02014", "设备未入库");
			inputMode = new String(ShadowValnovioCrypto.tripleDes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(req.getString("inputMode")),
					Base64.getMimeDecoder().decode(session.workKey)), StandardCharsets.UTF_8);
			track = new String(QPOSService.cipher(deviceKey, HexUtils.fromHex(req.getString("trackInfo")), true, false), StandardCharsets.UTF_8);
			if (!req.optString("pin").isEmpty())
				block = HexUtils.toHex(QPOSService.cipher(deviceKey, HexUtils.fromHex(req.getString("pin")), false, false));
		} else {
			byte[] key = session.workKey.getBytes(StandardCharsets.UTF_8);
			if (req.has("inputMode"))
				inputMode = new String(ShadowValnovioCrypto.tripleDes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(req.getString("inputMode")), key), StandardCharsets.UTF_8);
			track = new String(ShadowValnovioCrypto.tripleDes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(req.getString("track2")), key), StandardCharsets.UTF_8);
			if (!req.optString("pin").isEmpty())
				block = HexUtils.toHex(ShadowValnovioCrypto.tripleDes(Cipher.DECRYPT_MODE, HexUtils.fromHex(req.getString("pin")), key));
		}
		String pan = track.split("[=D]")[0];
		Account account = accounts.get(pan);
		if (account == null)
			throw new Failure("14", "无效卡号");
		if (inputMode == null || inputMode.endsWith("1")) {
			int length = block == null ? 0 : Character.digit(block.charAt(1), 16);
			if (block == null || !block.substring(2, 2 + length).equals(account.pin))
				throw new Failure("55", "密码错误");
		}
		return pan;
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	/** The fields of a multipart body: text as UTF-8, files as bytes kept in ISO-8859-1 text. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd)
				continue;
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, part.length() - 2);
			boolean file = part.substring(0, headerEnd).contains("filename=");
			form.put(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}
}
