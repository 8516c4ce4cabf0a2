// Stand-in for the report server that the app uploads to (the servlet at /ProgettoJDBC/SrvHello),
// which can't be had: it takes a multipart/form-data POST, stores the file of its "reportFile"
// part under a given folder with its file name and answers 200; without that part, 400.
// Start: java -cp target/classes progettojdbc.SrvHello PORT FOLDER
package progettojdbc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrvHello {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern REPORT_FILE = Pattern.compile("name=\"reportFile\"; filename=\"([^\"]+)\"");

	/** Serves /ProgettoJDBC/SrvHello on the loopback port given (0 takes a free one). */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ProgettoJDBC/SrvHello", exchange -> answer(exchange, store(exchange, folder)));
		server.start();
		return server;
	}

	/** Stores the reportFile part and gives the status to answer. */
	private static int store(HttpExchange exchange, File folder) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (!"POST".equals(exchange.getRequestMethod()) || !boundary.find())
			return 400;
		// ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			int content = part.indexOf("\r\n\r\n");
			Matcher name = REPORT_FILE.matcher(content < 0 ? "" : part.substring(0, content));
			if (name.find() && part.endsWith("\r\n")) {
				FileOutputStream out = new FileOutputStream(new File(folder, new File(name.group(1)).getName()));
				out.write(part.substring(content + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				out.close();
				return 200;
			}
		}
		return 400;
	}

	private static void answer(HttpExchange exchange, int status) throws IOException {
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		folder.mkdirs();
		start(Integer.parseInt(args[0]), folder);
		System.out.println("Report server on 127.0.0.1:" + args[0] + ", storing in " + folder);
	}
}
