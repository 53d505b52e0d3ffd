package stubserver;

import stubserver.Server.Reply;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The file store (UpYun-style REST uploads: PUT /<bucket>/<path> with Date, Content-MD5 and an "UpYun user:sign"
 * Authorization) and the hosts that serve its files back (static.example, files.example, cdn.example,
 * f.campus-media.example). A path with "!suffix" (a thumbnail version or the file's secret) serves the stored file.
 */
public class FilesApi {
	/** Stored files: path (without bucket) -> bytes. */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static void register() {
		Store.get().onReset(() -> {
			files.clear();
			// files already published (seed "files": path -> text content)
			Map<String, String> seeded = Store.get().seed("files", Map.class);
			if (seeded != null)
				for (Map.Entry<String, String> f : seeded.entrySet())
					files.put(f.getKey(), f.getValue().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		Server.route("v0.api.upyun.example", "", FilesApi::put);
		for (String host : new String[] { "static.example", "files.example", "cdn.example", "f.campus-media.example" })
			Server.route(host, "", FilesApi::get);
	}

	static Reply put(Server.Req req) throws Exception {
		if (!req.method.equals("PUT"))
			return Reply.text(405, "text/plain", "PUT only");
		String uri = req.path;
		Map<String, String> ops = Store.get().seed("fileOperators", Map.class);
		String auth = req.headers.getOrDefault("authorization", "");
		String date = req.headers.getOrDefault("date", "");
		boolean signed = false;
		if (auth.startsWith("UpYun ") && auth.indexOf(':') > 0) {
			String user = auth.substring(6, auth.indexOf(':')), sign = auth.substring(auth.indexOf(':') + 1);
			String pwd = ops.get(user);
			signed = pwd != null && sign.equals(CoreApi.md5(
					"PUT&" + uri + "&" + date + "&" + req.body.length + "&" + CoreApi.md5(pwd)));
		}
		if (!signed)
			return Reply.text(401, "text/plain", "bad signature");
		String md5 = req.headers.get("content-md5");
		if (md5 != null && !md5.equalsIgnoreCase(hex(MessageDigest.getInstance("MD5").digest(req.body))))
			return Reply.text(400, "text/plain", "Content-MD5 mismatch");
		String path = uri.substring(uri.indexOf('/', 1));
		files.put(path, req.body);
		return Reply.text(200, "text/plain", "ok");
	}

	static Reply get(Server.Req req) {
		String path = java.net.URLDecoder.decode(req.path.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
		int bang = path.indexOf('!');
		byte[] b = files.get(bang < 0 ? path : path.substring(0, bang));
		if (b == null)
			return Reply.text(404, "text/plain", "no such file");
		String type = path.matches("(?i).*\\.(jpe?g|jpeg)(!.*)?$") ? "image/jpeg"
				: path.matches("(?i).*\\.png(!.*)?$") ? "image/png" : "application/octet-stream";
		return Reply.bytes(type, b);
	}

	static String hex(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte x : d)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
