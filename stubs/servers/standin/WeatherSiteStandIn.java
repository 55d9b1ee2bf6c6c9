/*
 * Stand-in for the weather site m.weather.com.cn, which HomeActivity.conWeatherServer asks through
 * util/JsonUtil for http://m.weather.com.cn/data/<cityId>.html. It serves that path on 127.0.0.1
 * as {"weatherinfo":{"cityid":..,"city":..,"weather1":..,"wind1":..,"temp1":..}}, the keys that
 * HomeActivity's weatherHandler reads, in UTF-8 with the charset named in Content-Type (JsonUtil
 * decodes with EntityUtils.toString, which uses that charset). An unknown id gets 404.
 * The data file has one city a line, fields split by white space, '#' starts a comment line:
 *   cityId city weather1 wind1 temp1      e.g. 101230101 福州 多云 微风 33℃~26℃
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherSiteStandIn {
	private static final Pattern DATA_PATH = Pattern.compile("/data/(\\w+)\\.html");

	/** cityId -> {city, weather1, wind1, temp1} */
	private final Map<String, String[]> cities;
	private HttpServer server;

	public WeatherSiteStandIn(Path dataFile) throws IOException {
		this(read(dataFile));
	}

	/** @param cities cityId -> {city, weather1, wind1, temp1} */
	public WeatherSiteStandIn(Map<String, String[]> cities) {
		this.cities = new LinkedHashMap<String, String[]>(cities);
	}

	/** Reads the data file (UTF-8) into cityId -> {city, weather1, wind1, temp1}. */
	public static Map<String, String[]> read(Path dataFile) throws IOException {
		Map<String, String[]> cities = new LinkedHashMap<String, String[]>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			if (f.length != 5) {
				throw new IOException("expected 'cityId city weather wind temp': " + line);
			}
			cities.put(f[0], new String[] { f[1], f[2], f[3], f[4] });
		}
		return cities;
	}

	/** Starts serving on 127.0.0.1:port; port 0 takes a free port (see port()). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher m = DATA_PATH.matcher(exchange.getRequestURI().getPath());
		String[] city = m.matches() ? cities.get(m.group(1)) : null;
		if (city == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String json = "{\"weatherinfo\":{\"cityid\":" + quote(m.group(1)) + ",\"city\":" + quote(city[0])
				+ ",\"weather1\":" + quote(city[1]) + ",\"wind1\":" + quote(city[2])
				+ ",\"temp1\":" + quote(city[3]) + "}}";
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Usage: WeatherSiteStandIn port dataFile. Serves until the process ends. */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: WeatherSiteStandIn <port> <data file>");
			System.exit(2);
		}
		WeatherSiteStandIn site = new WeatherSiteStandIn(Paths.get(args[1]));
		site.start(Integer.parseInt(args[0]));
		System.out.println("weather site stand-in on 127.0.0.1:" + site.port());
	}
}
