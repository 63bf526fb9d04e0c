/*
 * Stand-in for the content server: serves stubs/content on the port of the serverUrl setting, and
 * <tag>.zip zipped on request from stubs/content/<tag>/.
 */
package com.selretro.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
	public static HttpServer start() throws IOException {
		String settings = Files.readString(Paths.get("src/main/res/values/settings.xml"));
		int port = Integer.parseInt(settings.replaceAll("(?s).*localhost:(\\d+).*", "$1"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String path = "stubs/content" + exchange.getRequestURI().getPath();
			try{
				byte[] body = path.endsWith(".zip") ? zip(new File(path.replace(".zip", ""))) : Files.readAllBytes(Paths.get(path));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}catch(Exception e){
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ZipOutputStream zip = new ZipOutputStream(bytes)){
			for(File file : dir.listFiles()){
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
			}
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Serving stubs/content on " + start().getAddress());
	}
}
