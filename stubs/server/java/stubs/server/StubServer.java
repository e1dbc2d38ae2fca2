/*
 * Stands in for the servers the app calls over https, none of which exists here: the backend
 * (api.example: price list, coupons, orders, charges), the event collector (api.photoapp.example),
 * the photo upload service (api.upload-service.example), and through PhotoSites the Facebook Graph
 * API (graph.facebook.com) and the Instagram API (api.instagram.com). One NanoHTTPD server on
 * 127.0.0.1:443 answers them all, routing by the Host header. The test JVM reaches it with
 * -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit. Data files: stubs/data/prices.json, coupons.json.
 *
 * The key store and trust store (password changeit) were made, in stubs/, with:
 *   keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=api.example"
 *     -ext "SAN=dns:api.example,dns:api.photoapp.example,dns:api.upload-service.example,dns:graph.facebook.com,dns:api.instagram.com"
 *     -storetype PKCS12 -keystore server.p12 -storepass changeit
 *   keytool -exportcert -alias stubs -keystore server.p12 -storepass changeit -file stubs.crt
 *   keytool -importcert -noprompt -alias stubs -file stubs.crt -storetype PKCS12 -keystore truststore.p12 -storepass changeit
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import fi.iki.elonen.NanoHTTPD;

/**
 * All state lives in memory for the server's lifetime and starts empty with each start. Tests read
 * it through the getters, which copy it under the same lock the handlers use.
 */
public class StubServer extends NanoHTTPD {

	public static final String PASSWORD = "changeit";
	/**
	 * This path is relative to the working directory, so the JVM must run from the folder that
	 * holds stubs.
	 */
	static final File STUBS = new File("stubs");
	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private final PhotoSites photoSites;
	private final File uploadDir;
	private final List<JsonObject> orders = new ArrayList<>();
	private final List<JsonObject> charges = new ArrayList<>();
	/**
	 * Keyed by the three names set in the constructor; event() accepts no other name.
	 */
	private final Map<String, List<JsonObject>> events = new HashMap<>();
	private final Map<Integer, List<File>> uploads = new HashMap<>();
	private final Set<Integer> completedUploads = new HashSet<>();
	private final List<String> uploadErrors = new ArrayList<>();
	/** Billing answers unpaid unless a test sets this. */
	private volatile boolean paid;

	private StubServer(File mediaDir) throws IOException {
		super("127.0.0.1", 443);
		photoSites = new PhotoSites(mediaDir);
		// A new temporary folder is made for each server and is not removed afterwards.
		uploadDir = Files.createTempDirectory("stub-uploads").toFile();
		for (String name : new String[] { "startup_events", "fb_share_events", "app_reviews" }) {
			events.put(name, new ArrayList<JsonObject>());
		}
	}

	/**
	 * Starts the servers on 127.0.0.1:443. mediaDir holds the Facebook albums (its sub-folders) and
	 * the Instagram photos (its own image files).
	 */
	public static StubServer start(File mediaDir) throws IOException, GeneralSecurityException {
		StubServer server = new StubServer(mediaDir);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(STUBS, "server.p12"))) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD.toCharArray());
		// The first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own
		// TLS fails to initialise.
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source mean the defaults, and no client
		// certificate is asked for.
		context.init(keyManagers.getKeyManagers(), null, null);
		// This must come before start, which opens the listening socket through this factory. Null
		// keeps the default TLS protocols.
		server.makeSecure(context.getServerSocketFactory(), null);
		// The server runs on daemon threads, so the test JVM can exit without stopping it.
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return server;
	}

	/** Runs the servers alone until killed: args[0] is the media folder. */
	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("Stub servers listening on https://127.0.0.1:443");
		// Because the server threads are daemons, joining the current thread is what keeps the JVM
		// alive.
		Thread.currentThread().join();
	}

	/**
	 * paid is volatile, so request threads see a test's change without taking the lock.
	 */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Events posted to /startup_events, /fb_share_events or /app_reviews (name without slash). */
	public synchronized List<JsonObject> getEvents(String name) {
		// The name must be one of the three. Any other finds no list, and copying null throws
		// NullPointerException.
		return new ArrayList<>(events.get(name));
	}

	public synchronized List<JsonObject> getOrders() {
		return new ArrayList<>(orders);
	}

	public synchronized List<JsonObject> getCharges() {
		return new ArrayList<>(charges);
	}

	/** The files uploaded for an order, in arrival order. */
	public synchronized List<File> getUploads(int orderId) {
		List<File> files = uploads.get(orderId);
		return files == null ? new ArrayList<File>() : new ArrayList<>(files);
	}

	/** True once an upload of the order came with upload_complete=true. */
	public synchronized boolean isUploadComplete(int orderId) {
		return completedUploads.contains(orderId);
	}

	/** "orderId: text" of each upload that carried an exception instead of a file. */
	public synchronized List<String> getUploadErrors() {
		return new ArrayList<>(uploadErrors);
	}

	@Override
	public Response serve(IHTTPSession session) {
		// NanoHTTPD keys headers in lower case. A missing Host becomes the text null and matches
		// no host. The port is stripped, so api.example:443 becomes api.example.
		String host = String.valueOf(session.getHeaders().get("host")).replaceFirst(":\\d+$", "");
		// The app builds its URLs as "https://host/".concat("/path"): request lines carry //path.
		String path = session.getUri().replaceFirst("^/+", "/");
		Response response = null;
		try {
			if (host.equals("api.example")) {
				response = backend(session, path);
			} else if (host.equals("api.photoapp.example")) {
				// Dropping the leading slash turns /startup_events into the event name
				// startup_events.
				response = event(session, path.substring(1));
			} else if (host.equals("api.upload-service.example") && path.equals("/photos/upload")) {
				response = upload(session);
			} else if (host.equals("graph.facebook.com")) {
				response = photoSites.facebook(session, path);
			} else if (host.equals("api.instagram.com")) {
				response = photoSites.instagram(session, path);
			}
		} catch (Exception e) {
			return json(Response.Status.INTERNAL_ERROR, map("error", e.toString()));
		}
		return response != null ? response : json(Response.Status.NOT_FOUND, map("error", "No such resource: " + host + path));
	}

	private Response backend(IHTTPSession session, String path) throws Exception {
		if (path.equals("/prices")) {
			// Only the pnp brand, taken from the query string, has prices.
			if (!"pnp".equals(param(session, "brand"))) {
				return json(Response.Status.NOT_FOUND, map("error", "Unknown brand"));
			}
			// Only the prices member of prices.json is sent, and the file is read again on every
			// request.
			return json(Response.Status.OK, readData("prices.json").get("prices"));
		}
		if (path.equals("/coupons/validate")) {
			session.parseBody(new HashMap<String, String>());
			return json(Response.Status.OK, validateCoupon(session));
		}
		if (path.equals("/orders")) {
			JsonObject order = jsonBody(session);
			int orderId;
			synchronized (this) {
				orders.add(order);
				// Adding and counting under one lock gives each concurrent order its own id; the
				// third order gets "3".
				orderId = orders.size();
			}
			return json(Response.Status.OK, map("orderId", String.valueOf(orderId)));
		}
		if (path.equals("/charges")) {
			JsonObject charge = jsonBody(session);
			synchronized (this) {
				charges.add(charge);
			}
			// paid is read once per charge, and the charge is recorded whether or not it is paid.
			return json(Response.Status.OK, paid
					? map("paid", true, "message", "Payment accepted")
					: map("paid", false, "message", "Payment declined"));
		}
		return null;
	}

	/** Form fields of OrderReviewActivity's coupon task: coupon_code, order_value, brand. */
	private Map<String, Object> validateCoupon(IHTTPSession form) throws IOException {
		// A missing code becomes the text null and finds no coupon. A missing order_value makes
		// parseFloat throw, which gives a 500.
		String code = String.valueOf(param(form, "coupon_code")).trim();
		float orderValue = Float.parseFloat(param(form, "order_value"));
		// The first coupon whose code matches, ignoring case, decides the answer.
		for (JsonElement element : readData("coupons.json").getAsJsonArray("coupons")) {
			JsonObject coupon = element.getAsJsonObject();
			if (!coupon.get("code").getAsString().equalsIgnoreCase(code)) {
				continue;
			}
			// expires is parsed as an ISO yyyy-mm-dd date, and the coupon still works on that day.
			if (LocalDate.parse(coupon.get("expires").getAsString()).isBefore(LocalDate.now())) {
				return map("valid", false, "message", "This coupon has expired");
			}
			float minimum = coupon.get("min_order_value").getAsFloat();
			if (orderValue < minimum) {
				// The amount is formatted in the JVM's default locale; 10 gives 10.00.
				return map("valid", false, "message", String.format("This coupon needs an order of at least %.2f", minimum));
			}
			return map("valid", true, "type", coupon.get("type").getAsInt(), "value", coupon.get("value").getAsFloat(),
					"message", coupon.get("message").getAsString());
		}
		return map("valid", false, "message", "Unknown coupon code");
	}

	private Response event(IHTTPSession session, String name) throws IOException {
		// The key set never changes after the constructor, so this check needs no lock.
		if (!events.containsKey(name)) {
			return null;
		}
		JsonObject event = jsonBody(session);
		Map<String, Object> reply = new LinkedHashMap<>();
		synchronized (this) {
			if (name.equals("startup_events")) {
				// StartupEvent reads string values; the key keeps the app's spelling.
				String installation = event.has("installationUUID") ? event.get("installationUUID").getAsString() : null;
				// The lookup runs before this event is added, so an installation's first startup
				// gets "false" and its second gets "true". A missing installationUUID always gets
				// "false".
				reply.put("review_retuning_user", String.valueOf(contains(events.get(name), "installationUUID", installation)));
				// True when any stored order carries this installation as its userUUID.
				reply.put("review_post_purchase", String.valueOf(contains(orders, "userUUID", installation)));
			}
			events.get(name).add(event);
		}
		return json(Response.Status.OK, reply);
	}

	/** Multipart of UploadPhotosService: avatar (file) or exception, order_id, fileName, brand, upload_complete. */
	private Response upload(IHTTPSession session) throws Exception {
		Map<String, String> files = new HashMap<>();
		// NanoHTTPD saves each uploaded file to a temporary file and puts its path in this map
		// under the field name. Text fields become parameters.
		session.parseBody(files);
		// A missing order_id throws here and ends in a 500 before anything is stored.
		int orderId = Integer.parseInt(param(session, "order_id"));
		// Prints are made of images only.
		if (files.containsKey("avatar") && ImageIO.read(new File(files.get("avatar"))) == null) {
			// The upload is refused before the lock, so nothing is recorded, not even
			// upload_complete.
			return json(Response.Status.UNSUPPORTED_MEDIA_TYPE, map("error", "Not an image"));
		}
		synchronized (this) {
			if (files.containsKey("avatar")) {
				if (!uploads.containsKey(orderId)) {
					uploads.put(orderId, new ArrayList<File>());
				}
				List<File> stored = uploads.get(orderId);
				File dir = new File(uploadDir, String.valueOf(orderId));
				dir.mkdirs();
				// Two photos of one source file share a fileName, so each is numbered.
				File file = new File(dir, (stored.size() + 1) + "_" + new File(String.valueOf(param(session, "fileName"))).getName());
				// The file is copied out because NanoHTTPD deletes its temporary files when the
				// request ends.
				Files.copy(Paths.get(files.get("avatar")), file.toPath());
				stored.add(file);
			} else {
				// Without a file, the exception field is recorded; a missing field shows as null.
				uploadErrors.add(orderId + ": " + param(session, "exception"));
			}
			// This applies with or without a file. A missing or non-true value counts as false.
			if (Boolean.parseBoolean(param(session, "upload_complete"))) {
				completedUploads.add(orderId);
			}
		}
		return json(Response.Status.OK, map("uploaded", true));
	}

	/** A query, form or multipart text field. */
	static String param(IHTTPSession session, String name) {
		List<String> values = session.getParameters().get(name);
		// Only the first value of a repeated name is used. Body fields appear only after
		// parseBody.
		return values == null ? null : values.get(0);
	}

	private static boolean contains(List<JsonObject> objects, String key, String value) {
		for (JsonObject object : objects) {
			// A null value never matches, so an event without installationUUID never counts as a
			// returning user.
			if (value != null && object.has(key) && value.equals(object.get(key).getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject readData(String name) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(STUBS, "data/" + name)), StandardCharsets.UTF_8)) {
			return gson.fromJson(in, JsonObject.class);
		}
	}

	private static JsonObject jsonBody(IHTTPSession session) throws IOException {
		String length = session.getHeaders().get("content-length");
		// The length comes from Content-Length. Without that header the body is empty, Gson
		// returns null and the IOException below follows. A body shorter than announced makes
		// readFully throw.
		byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
		new DataInputStream(session.getInputStream()).readFully(body);
		// JSON that is not an object, such as an array, makes Gson throw instead.
		JsonObject object = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
		if (object == null) {
			throw new IOException("Expected a JSON object");
		}
		return object;
	}

	/** The app reads some replies with one readLine(): Gson writes them on a single line. */
	static Response json(Response.IStatus status, Object body) {
		return newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body));
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Arguments alternate key and value. Keys must be Strings, and an odd count throws.
			// Insertion order is kept.
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
