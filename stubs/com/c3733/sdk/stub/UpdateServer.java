/*
 * Stand-in for the SDK's update hosts, which can't be reached here: a small update server written from
 * the client's calls, on 127.0.0.1 with a free port. POST /sdk/update.php answers a check encoded with
 * PayloadCodec; GET /core.jar sends the core jar that it serves.
 */
package com.c3733.sdk.stub;

import com.c3733.sdk.update.codec.PayloadCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.json.JSONObject;

public class UpdateServer {
	public final HttpServer server;
	public final int jarVersion;
	public final byte[] jar;
	/** The checks received, decoded, and the number of jar downloads. */
	public final List<JSONObject> checks = new CopyOnWriteArrayList<JSONObject>();
	public volatile int downloads;
	/** When set, each check waits for it before it is answered. */
	public volatile CountDownLatch hold;
	/** When set, a jar download sends its headers, then waits for it. */
	public volatile CountDownLatch stall;

	public UpdateServer(int jarVersion) throws IOException {
		this.jarVersion = jarVersion;
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Version-Code", String.valueOf(jarVersion));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new JarOutputStream(baos, manifest).close();
		this.jar = baos.toByteArray();

		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/sdk/update.php", this::check);
		this.server.createContext("/core.jar", exchange -> {
			this.downloads++;
			if (this.stall != null) {
				exchange.sendResponseHeaders(200, this.jar.length);
				try {
					this.stall.await();
				} catch (InterruptedException e) {
				}
				exchange.close();
				return;
			}
			send(exchange, this.jar);
		});
		this.server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + this.server.getAddress().getPort();
	}

	private void check(HttpExchange exchange) throws IOException {
		try {
			JSONObject request = new JSONObject(PayloadCodec.decode(exchange.getRequestBody(), true, true));
			this.checks.add(request);
			if (this.hold != null) {
				this.hold.await();
			}
			JSONObject answer = new JSONObject();
			if (request.optString("a").isEmpty()) {
				answer.put("code", 0).put("msg", "no app id");
			} else if (request.optInt("sv") < this.jarVersion) {
				answer.put("code", 1).put("data", new JSONObject().put("jar_url", address() + "/core.jar"));
			} else {
				answer.put("code", 1).put("data", "");
			}
			send(exchange, PayloadCodec.encode(answer.toString(), true, true));
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public void stop() {
		this.server.stop(0);
	}
}
