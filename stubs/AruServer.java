/*
 * Stand-in for the patch update server, which can't be had here: a small HTTP server on
 * localhost that serves the files of one folder by their path and answers 404 for what the
 * folder lacks. Start: java stubs/AruServer.java <port> <folder>
 */
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AruServer
{
	public static HttpServer start(int port, final File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException
			{
				File f = new File(folder, ex.getRequestURI().getPath());
				if(f.isFile())
				{
					ex.sendResponseHeaders(200, f.length());
					Files.copy(f.toPath(), ex.getResponseBody());
				}
				else
					ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
