/*
 * Stands in for the app's web API server, which can't be had here: one small program on the loopback
 * address, at the port of the app's base-URL setting (string api_url). Every command the app sends
 * is answered from what earlier requests stored (Store), in the shapes the screens parse. It also
 * serves the stored photos under /images/ and the web pages under /pages/.
 *
 * Start it alone: mvn -q test-compile exec:java -Dexec.mainClass=com.brilalio.desicrush.server.ApiServer -Dexec.classpathScope=test
 */
package com.brilalio.desicrush.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer
{
	/** One request: its command, its parameters and the files it uploaded. */
	public static class Request
	{
		public final String command;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();

		Request(String command)
		{
			this.command = command;
		}

		/** The parameter's value, "" when it wasn't sent. */
		public String get(String key)
		{
			String value = params.get(key);
			return value == null ? "" : value;
		}
	}

	public interface Command
	{
		/** The object sent under the command's name: status, message and what the command returns. */
		JSONObject run(Store store, Request request) throws Exception;
	}

	/** Thrown by a command to answer {"request_errors":[{"message":...}]}. */
	public static class RequestError extends Exception
	{
		public RequestError(String message)
		{
			super(message);
		}
	}

	private static ApiServer running;

	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final HttpServer http;
	private Store store = new Store();

	private ApiServer(int port) throws IOException
	{
		AccountCommands.register(this);
		ProfileCommands.register(this);
		PhotoCommands.register(this);
		HomeCommands.register(this);
		SearchCommands.register(this);
		ListCommands.register(this);
		MessageCommands.register(this);
		SettingsCommands.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static void main(String[] args) throws Exception
	{
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		Matcher url = Pattern.compile("name=\"api_url\">[^<]*?:(\\d+)/").matcher(strings);
		if (!url.find())
		{
			throw new IllegalStateException("no port in the api_url setting");
		}
		start(Integer.parseInt(url.group(1)));
		System.out.println("API server stand-in listening on 127.0.0.1:" + url.group(1));
	}

	/**
	 * Starts the server once per process (later calls keep the running one) and returns its store,
	 * emptied.
	 */
	public static synchronized Store start(int port) throws IOException
	{
		if (running == null)
		{
			running = new ApiServer(port);
		}
		running.store = new Store();
		return running.store;
	}

	/** Stops the server, as when it can't be reached; the next start opens it again. */
	public static synchronized void stop()
	{
		if (running != null)
		{
			running.http.stop(0);
			running = null;
		}
	}

	public void add(String name, Command command)
	{
		commands.put(name, command);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/images/"))
			{
				byte[] file = store.files.get(path.substring("/images/".length()));
				send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
			} else if (path.startsWith("/pages/"))
			{
				String name = path.substring("/pages/".length()).replace(".html", "").replace('_', ' ');
				send(exchange, 200, "text/html", ("<html><body><h1>DesiCrush " + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			} else
			{
				send(exchange, 200, "application/json", answer(exchange).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(HttpExchange exchange) throws Exception
	{
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String name = "";
		for (Map.Entry<String, String> param : query.entrySet())
		{
			if (param.getKey().equals("cmd"))
			{
				name = param.getValue();
			}
		}
		Request request = new Request(name);
		query.remove("cmd");
		request.params.putAll(query);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
		{
			parseMultipart(readAll(exchange.getRequestBody()), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), request);
		}
		Command command = commands.get(name);
		try
		{
			if (command == null)
			{
				throw new RequestError("Unknown command " + name);
			}
			JSONObject reply;
			synchronized (store)
			{
				reply = command.run(store, request);
			}
			return new JSONObject().put(name, reply);
		} catch (RequestError e)
		{
			return new JSONObject().put("request_errors", new JSONArray().put(new JSONObject().put("message", e.getMessage())));
		}
	}

	/** {"status":"success", key: value, ...}; String values are URL-encoded as the app decodes them. */
	public static JSONObject success(Object... keysAndValues) throws Exception
	{
		return put(new JSONObject(), "status", "success", keysAndValues);
	}

	/** {"status":"failure","message":message, key: value, ...}. */
	public static JSONObject failure(String message, Object... keysAndValues) throws Exception
	{
		return put(new JSONObject().put("message", enc(message)), "status", "failure", keysAndValues);
	}

	/** An object of the given keys and values, String values URL-encoded. */
	public static JSONObject object(Object... keysAndValues) throws Exception
	{
		return put(new JSONObject(), null, null, keysAndValues);
	}

	private static JSONObject put(JSONObject json, String status, String statusValue, Object[] keysAndValues) throws Exception
	{
		if (status != null)
		{
			json.put(status, statusValue);
		}
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
		{
			Object value = keysAndValues[i + 1];
			json.put((String) keysAndValues[i], value instanceof String ? enc((String) value) : value);
		}
		return json;
	}

	public static String enc(String value) throws Exception
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static Map<String, String> parseQuery(String raw) throws Exception
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				if (pair.length() > 0)
				{
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
					params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static void parseMultipart(byte[] body, String boundary, Request request)
	{
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary)))
		{
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
			{
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
			{
				continue;
			}
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName.find())
			{
				request.files.put(name.group(1), bytes);
				request.fileNames.put(name.group(1), fileName.group(1));
			} else
			{
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
