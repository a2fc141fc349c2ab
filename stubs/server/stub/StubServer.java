// Stand-in for the app's message and mail server, which can't be had here. It serves the three
// paths that the app's URLs name: the message list (the messages file as it is given), the
// message-number document (the count of that file's items) and the contact mail form, whose
// fields it prints and appends to the mail log.
// Run: java stubs/server/stub/StubServer.java <messages.xml> <mail.log> [port, 80 by default]
// with stubs/hosts handed to the app's JVM as -Djdk.net.hosts.file, so that the URLs' host
// names reach 127.0.0.1.

package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static HttpServer start(int port, Path messages, Path mailLog) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/molana/get_message.xml", exchange ->
				answer(exchange, Files.readAllBytes(messages)));
		server.createContext("/android/molana/message_number.xml", exchange -> {
			Matcher items = Pattern.compile("<item>").matcher(Files.readString(messages));
			int count = 0;
			while (items.find())
				count++;
			answer(exchange, ("<items><item><num>" + count + "</num></item></items>").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/android/mail.php", exchange -> {
			StringBuilder mail = new StringBuilder();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				mail.append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8)).append(": ")
						.append(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "").append('\n');
			}
			System.out.print(mail);
			Files.writeString(mailLog, mail.append('\n'), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer(exchange, "OK".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		start(port, Paths.get(args[0]), Paths.get(args[1]));
		System.out.println("stub server on 127.0.0.1:" + port);
	}
}
