// Stand-in for the app's message and mail server, which can't be had here. It serves the three
// paths that the app's URLs name: the message list (the messages file as it is given), the
// message-number document (the count of that file's items) and, on port 443 alone, the contact
// mail form, whose fields it prints and appends to the mail log. On 443 it speaks TLS with the
// self-signed key of stubs/stub.p12 (for app.example, password stubpass), which the app's JVM is
// handed as its trust store.
// Run from the project's folder: java stubs/server/stub/StubServer.java <messages.xml> <mail.log>
// (ports 80 and 443), with stubs/hosts handed to the app's JVM as -Djdk.net.hosts.file, so that
// the URLs' host names reach 127.0.0.1.

package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static HttpServer start(int port, Path messages, Path mailLog) throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer server = port == 443 ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
		if (port == 443) {
			KeyStore key = KeyStore.getInstance("PKCS12");
			try (InputStream file = Files.newInputStream(Paths.get("stubs/stub.p12"))) {
				key.load(file, "stubpass".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
			keys.init(key, "stubpass".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
		}
		server.createContext("/android/molana/get_message.xml", exchange ->
				answer(exchange, Files.readAllBytes(messages)));
		server.createContext("/android/molana/message_number.xml", exchange -> {
			Matcher items = Pattern.compile("<item>").matcher(Files.readString(messages));
			int count = 0;
			while (items.find())
				count++;
			answer(exchange, ("<items><item><num>" + count + "</num></item></items>").getBytes(StandardCharsets.UTF_8));
		});
		if (port == 443) // the mail form takes no plain HTTP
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

	public static void main(String[] args) throws Exception {
		start(80, Paths.get(args[0]), Paths.get(args[1]));
		start(443, Paths.get(args[0]), Paths.get(args[1]));
		System.out.println("stub server on 127.0.0.1:80 and 443");
	}
}
