/*
 * Stands in for the Facebook Graph API v2.2 (graph.facebook.com: the user's albums with their
 * photos, an album's further photo pages) and the Instagram API (api.instagram.com: OAuth code for
 * token, the user's recent media), as FacebookFragment, FacebookImageAdapter, InstagramFragment and
 * InstagramApiConnector call and read them. The photos are the image files of a media folder:
 * each sub-folder is a Facebook album, the folder's own files are the Instagram user's media. Both
 * hosts serve those files (/media/...) and scaled thumbnails (/thumbs/...). Part of StubServer.
 */
package stubs.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Both photo hosts are answered from one media folder, and folders are listed and images decoded
 * afresh on each request, so files added while the server runs show up. Only the Instagram codes
 * and tokens persist between requests. They are read and changed inside synchronized (this),
 * because several requests may be served at once.
 */
class PhotoSites {

	/** Items per page, small so that paging runs. */
	static final int PAGE_SIZE = 2;
	/** Longer side of a thumbnail in pixels. */
	static final int THUMBNAIL_SIZE = 150;
	/** The one Instagram user whose media the folder holds. */
	static final String INSTAGRAM_USER_ID = "1001";

	private static final Pattern ALBUM_PHOTOS = Pattern.compile("/v2\\.2/(\\d+)/photos");
	private static final Pattern RECENT_MEDIA = Pattern.compile("/v1/users/([^/]+)/media/recent");

	private final File mediaDir;
	/**
	 * Every code exchanged so far is kept and never cleared, so each code yields a token once per
	 * server run.
	 */
	private final Set<String> usedCodes = new HashSet<>();
	/**
	 * Maps an access token to its user id. Tokens never expire, and each one maps to
	 * INSTAGRAM_USER_ID.
	 */
	private final Map<String, String> instagramTokens = new HashMap<>();

	PhotoSites(File mediaDir) {
		this.mediaDir = mediaDir;
	}

	/**
	 * A path this method does not know returns null, which StubServer turns into a 404. Media and
	 * thumbnail files are served before the token check, so image URLs work without a token.
	 */
	Response facebook(IHTTPSession session, String path) throws IOException {
		if (path.startsWith("/media/") || path.startsWith("/thumbs/")) {
			return serveFile(path);
		}
		String token = StubServer.param(session, "access_token");
		// Only the token's presence is checked; any non-empty value is accepted.
		if (token == null || token.isEmpty()) {
			return StubServer.json(Response.Status.BAD_REQUEST, StubServer.map("error", StubServer.map("message",
					"An active access token must be used to query information about the current user.",
					"type", "OAuthException", "code", 2500)));
		}
		String cursor = StubServer.param(session, "after");
		// The after cursor is a plain list index. A non-numeric value throws
		// NumberFormatException, which StubServer answers with a 500.
		int after = cursor == null ? 0 : Integer.parseInt(cursor);
		List<File> albums = albums();
		if (path.equals("/v2.2/me/albums")) {
			List<Object> data = new ArrayList<>();
			// With five albums and after=4, only the fifth album is listed.
			for (int i = after; i < Math.min(after + PAGE_SIZE, albums.size()); i++) {
				// Ids start at 1, and ALBUM_PHOTOS subtracts 1 to get the index back.
				Map<String, Object> album = StubServer.map("id", String.valueOf(i + 1), "name", albums.get(i).getName());
				List<File> photos = images(albums.get(i));
				// An album without images gets neither cover_photo nor photos.
				if (!photos.isEmpty()) {
					album.put("cover_photo", photoId(i, 0));
					album.put("photos", photoPage(i, photos, 0, token));
				}
				data.add(album);
			}
			// With three albums, after=0 gives a next link with after=2, and after=2 gives none.
			// The link repeats the request's fields and token, so the next page is read the same
			// way.
			String next = after + PAGE_SIZE < albums.size() ? "https://graph.facebook.com/v2.2/me/albums?"
					+ (StubServer.param(session, "fields") != null ? "fields=" + encode(StubServer.param(session, "fields")) + "&" : "") + "access_token=" + encode(token) + "&after=" + (after + PAGE_SIZE) : null;
			// Gson leaves out null map values, so on the last page paging is an empty object.
			return StubServer.json(Response.Status.OK, StubServer.map("data", data, "paging", StubServer.map("next", next)));
		}
		Matcher matcher = ALBUM_PHOTOS.matcher(path);
		if (matcher.matches()) {
			// A number too large for int throws here and also ends in a 500.
			int album = Integer.parseInt(matcher.group(1)) - 1;
			if (album < 0 || album >= albums.size()) {
				return StubServer.json(Response.Status.NOT_FOUND, StubServer.map("error", StubServer.map("message",
						"Unsupported get request.", "type", "GraphMethodException", "code", 100)));
			}
			return StubServer.json(Response.Status.OK, photoPage(album, images(albums.get(album)), after, token));
		}
		return null;
	}

	/** One page of an album's photos: source is the thumbnail, images lists both sizes. */
	private Map<String, Object> photoPage(int album, List<File> photos, int after, String token) throws IOException {
		List<Object> data = new ArrayList<>();
		for (int i = after; i < Math.min(after + PAGE_SIZE, photos.size()); i++) {
			File photo = photos.get(i);
			int[] size = size(photo);
			float scale = thumbnailScale(size);
			// source is the thumbnail URL. images lists the full image first, then the thumbnail
			// with its scaled size.
			String thumbnail = url("graph.facebook.com", "/thumbs/", photo);
			data.add(StubServer.map("id", photoId(album, i), "source", thumbnail, "images", Arrays.asList(
					StubServer.map("height", size[1], "width", size[0], "source", url("graph.facebook.com", "/media/", photo)),
					StubServer.map("height", Math.round(size[1] * scale), "width", Math.round(size[0] * scale), "source", thumbnail))));
		}
		// Unlike the album list, this link always asks for fields=source,images, with the comma
		// written as %2C.
		String next = after + PAGE_SIZE < photos.size() ? "https://graph.facebook.com/v2.2/" + (album + 1)
				+ "/photos?fields=source%2Cimages&access_token=" + encode(token) + "&after=" + (after + PAGE_SIZE) : null;
		return StubServer.map("data", data, "paging", StubServer.map("next", next));
	}

	Response instagram(IHTTPSession session, String path) throws Exception {
		if (path.startsWith("/media/") || path.startsWith("/thumbs/")) {
			return serveFile(path);
		}
		if (path.equals("/oauth/access_token")) {
			// The POST body must be parsed before param can see its form fields.
			session.parseBody(new HashMap<String, String>());
			String code = StubServer.param(session, "code");
			// Checking and recording the code and storing its token all happen under one lock, so
			// two requests with the same code cannot both succeed.
			synchronized (this) {
				// A code is good for one token.
				if (code == null || code.isEmpty() || !"authorization_code".equals(StubServer.param(session, "grant_type")) || !usedCodes.add(code)) {
					return StubServer.json(Response.Status.BAD_REQUEST, StubServer.map("error_type", "OAuthException",
							"code", 400, "error_message", "Matching code was not found or was already used."));
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				instagramTokens.put(token, INSTAGRAM_USER_ID);
				return StubServer.json(Response.Status.OK, StubServer.map("access_token", token,
						"user", StubServer.map("id", INSTAGRAM_USER_ID, "username", mediaDir.getName())));
			}
		}
		Matcher matcher = RECENT_MEDIA.matcher(path);
		if (matcher.matches()) {
			String userId = matcher.group(1);
			String token = StubServer.param(session, "access_token");
			synchronized (this) {
				// A missing or unknown token looks up null, which never equals the user id, so the
				// request is refused.
				if (!userId.equals(instagramTokens.get(token))) {
					return StubServer.json(Response.Status.BAD_REQUEST, StubServer.map("meta", StubServer.map("error_type",
							"OAuthAccessTokenException", "code", 400, "error_message", "The access_token provided is invalid.")));
				}
			}
			String cursor = StubServer.param(session, "max_id");
			// max_id is used as a forward list index, just like Facebook's after.
			int after = cursor == null ? 0 : Integer.parseInt(cursor);
			List<File> photos = images(mediaDir);
			List<Object> data = new ArrayList<>();
			for (int i = after; i < Math.min(after + PAGE_SIZE, photos.size()); i++) {
				File photo = photos.get(i);
				int[] size = size(photo);
				float scale = thumbnailScale(size);
				// InstagramApiConnector keeps the number before the underscore as the photo id.
				data.add(StubServer.map("id", (i + 1) + "_" + userId, "images", StubServer.map(
						"standard_resolution", StubServer.map("url", url("api.instagram.com", "/media/", photo), "width", size[0], "height", size[1]),
						"thumbnail", StubServer.map("url", url("api.instagram.com", "/thumbs/", photo),
								"width", Math.round(size[0] * scale), "height", Math.round(size[1] * scale)))));
			}
			// As for albums, next_url is set only while items remain past this page.
			String next = after + PAGE_SIZE < photos.size() ? "https://api.instagram.com/v1/users/" + userId
					+ "/media/recent?access_token=" + encode(token) + "&max_id=" + (after + PAGE_SIZE) : null;
			return StubServer.json(Response.Status.OK, StubServer.map("pagination", StubServer.map("next_url", next),
					"meta", StubServer.map("code", 200), "data", data));
		}
		return null;
	}

	/** /media/<path in the media folder> as it is, /thumbs/<path> scaled down to a JPEG. */
	private Response serveFile(String path) throws IOException {
		// 8 and 7 are the lengths of /thumbs/ and /media/.
		boolean thumbnail = path.startsWith("/thumbs/");
		File file = new File(mediaDir, path.substring(thumbnail ? 8 : 7));
		// Refuses missing files, folders, and paths that resolve outside the media folder, such as
		// /media/../x. The added separator also refuses a sibling folder whose name begins with
		// the media folder's name.
		if (!file.isFile() || !file.getCanonicalPath().startsWith(mediaDir.getCanonicalPath() + File.separator)) {
			return StubServer.json(Response.Status.NOT_FOUND, StubServer.map("error", "No such file"));
		}
		// Only thumbnails are decoded. A thumbnail request for a file ImageIO cannot read falls
		// back to sending the file as it is.
		BufferedImage image = thumbnail ? ImageIO.read(file) : null;
		if (image == null) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.getMimeTypeForFile(file.getName()),
					new FileInputStream(file), file.length());
		}
		// A 600 x 400 image gets scale 0.25 and a 150 x 100 thumbnail. An image already within 150
		// pixels keeps its size but is still re-encoded as JPEG.
		float scale = thumbnailScale(new int[] { image.getWidth(), image.getHeight() });
		// The image is RGB because JPEG holds no alpha. The minimum of 1 keeps a thin image, such
		// as 3000 x 4 at scale 0.05, from getting zero height.
		BufferedImage scaled = new BufferedImage(Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "jpg", out);
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/jpeg",
				new ByteArrayInputStream(out.toByteArray()), out.size());
	}

	/**
	 * listFiles gives null for a missing or unreadable folder, which yields no albums. Sorting
	 * fixes the order, so album ids and indexes agree between requests.
	 */
	private List<File> albums() {
		List<File> albums = new ArrayList<>();
		File[] files = mediaDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					albums.add(file);
				}
			}
		}
		albums.sort(null);
		return albums;
	}

	private static List<File> images(File folder) {
		List<File> images = new ArrayList<>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp)")) {
					images.add(file);
				}
			}
		}
		images.sort(null);
		return images;
	}

	private static String photoId(int album, int photo) {
		// Album index 1 with photo index 2 gives 20003.
		return String.valueOf((album + 1) * 10000 + photo + 1);
	}

	/** Width and height, 0 when the file can't be decoded. */
	private static int[] size(File file) throws IOException {
		BufferedImage image = ImageIO.read(file);
		return image == null ? new int[] { 0, 0 } : new int[] { image.getWidth(), image.getHeight() };
	}

	private static float thumbnailScale(int[] size) {
		// The longer side is scaled to 150 but never enlarged: 1200 x 800 gives 0.125 and 100 x 80
		// gives 1. A 0 x 0 size divides by 1 and gives 1.
		return Math.min(1f, THUMBNAIL_SIZE / (float) Math.max(1, Math.max(size[0], size[1])));
	}

	private String url(String host, String prefix, File file) throws IOException {
		String relative = mediaDir.toURI().relativize(file.toURI()).getPath();
		StringBuilder url = new StringBuilder("https://").append(host).append(prefix);
		for (String segment : relative.split("/")) {
			// The prefix already ends with a slash, so the first segment adds none and each later
			// one adds one.
			url.append(url.charAt(url.length() - 1) == '/' ? "" : "/").append(encode(segment));
		}
		return url.toString();
	}

	private static String encode(String value) throws IOException {
		// URLEncoder writes a space as +, which would stay a plus in a path, so it is replaced
		// with %20. String.valueOf turns null into the text null.
		return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
	}
}
