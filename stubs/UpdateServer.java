/*
 * Stand-in for the game's update server, which can't be had here. It serves the files of one folder (this one by
 * default: LianLianKan_ZhiWu.xml, naming a version above the manifest's, and a placeholder LianLianKan_ZhiWu.apk)
 * by the request's file name, also for requests in proxy form, so that the app keeps its own address and the JVM's
 * http.proxyHost and http.proxyPort point it here.
 * By hand: java stubs/UpdateServer.java [port [folder]]
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if(file.isFile())
			{
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs"));
	}
}
