/*
 * Stand-in for the upload server behind PIC_URL: takes a multipart/form-data POST at the URL's
 * path, stores each file part under its file name in the given folder and answers 200; anything
 * else gets an error answer.
 * Start: java stubs/upload/UploadServer.java <PIC_URL> <folder>
 */
package upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

public class UploadServer {

	public static HttpServer start(String url, final File folder) throws IOException {
		URI uri = URI.create(url);
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> handle(exchange, folder));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException {
		int code = 400;
		String answer = "no file part";
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod())) {
			code = 405;
			answer = "POST only";
		} else if (type != null && type.contains("boundary=")) {
			// ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				int nameAt = part.indexOf("filename=\"") + 10;
				int dataAt = part.indexOf("\r\n\r\n") + 4;
				if (nameAt < 10 || dataAt < nameAt || !part.endsWith("\r\n")) {
					continue;
				}
				String name = part.substring(nameAt, part.indexOf('"', nameAt));
				name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				File file = new File(folder, new File(name).getName());
				Files.write(file.toPath(), part.substring(dataAt, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				code = 200;
				answer = "stored " + file.getName();
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		folder.mkdirs();
		start(args[0], folder);
		System.out.println("upload server: " + args[0] + " -> " + folder.getAbsolutePath());
	}
}
