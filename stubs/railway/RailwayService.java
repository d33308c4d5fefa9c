/*
 * Stand-in for the railway web service that HomeFragment and SettingFragment call, which can't be
 * had here. It answers station/getAll, train/searchTrain and ticket/getPrice from the made-up
 * timetable in stubs/railway/timetable.txt, in the JSON shapes the app parses. The app reaches it
 * through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port), so the
 * URLs in the code stay as they are.
 *
 * Run by itself from the project's root, after mvn compile:
 *   java -cp target/classes railway.RailwayService 8080
 */
package railway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RailwayService implements HttpHandler {

  public static final Path TIMETABLE = Paths.get("stubs", "railway", "timetable.txt");

  static class Station {
    int id;
    String code, name;
    double km;
  }

  static class Stop {
    Station station;
    int minute;
  }

  static class Train {
    String id, no, name, type, frequency;
    String[] classes;
    List<Stop> stops = new ArrayList<>();

    /** Index of the station among the stops, or -1. */
    int indexOf(Station station) {
      for (int i = 0; i < stops.size(); i++) {
        if (stops.get(i).station == station) return i;
      }
      return -1;
    }

    boolean runsOn(LocalDate date) {
      boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY
          || date.getDayOfWeek() == DayOfWeek.SUNDAY;
      return frequency.equals("Daily") || frequency.equals(weekend ? "Weekends" : "Weekdays");
    }
  }

  private final Map<Integer, Station> stations = new LinkedHashMap<>();
  private final List<Train> trains = new ArrayList<>();
  private final Map<String, Double> fares = new LinkedHashMap<>();

  public RailwayService(Path timetable) throws IOException {
    for (String line : Files.readAllLines(timetable, StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      String[] f = line.split("\\|");
      if (f[0].equals("fare")) {
        fares.put(f[1], Double.parseDouble(f[2]));
      } else if (f[0].equals("station")) {
        Station s = new Station();
        s.id = Integer.parseInt(f[1]);
        s.code = f[2];
        s.name = f[3];
        s.km = Double.parseDouble(f[4]);
        stations.put(s.id, s);
      } else if (f[0].equals("train")) {
        Train t = new Train();
        t.id = f[1];
        t.no = f[2];
        t.name = f[3];
        t.type = f[4];
        t.frequency = f[5];
        t.classes = f[6].split(",");
        for (String at : f[7].split(" ")) {
          Stop stop = new Stop();
          stop.station = stations.get(Integer.parseInt(at.substring(0, at.indexOf('@'))));
          stop.minute = minutes(at.substring(at.indexOf('@') + 1));
          t.stops.add(stop);
        }
        trains.add(t);
      }
    }
  }

  /** Starts the service on 127.0.0.1 at the port. */
  public static HttpServer start(int port, Path timetable) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new RailwayService(timetable));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : TIMETABLE);
    System.out.println("Railway stand-in listening on 127.0.0.1:" + args[0]);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
              URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
      }
    }
    String path = exchange.getRequestURI().getPath();
    String body;
    try {
      if (path.endsWith("/station/getAll")) {
        body = stationList();
      } else if (path.endsWith("/train/searchTrain")) {
        body = searchTrain(query);
      } else if (path.endsWith("/ticket/getPrice")) {
        body = price(query);
      } else {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
    } catch (RuntimeException e) {
      // A missing or malformed parameter.
      body = failure();
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  String stationList() {
    List<String> list = new ArrayList<>();
    for (Station s : stations.values()) {
      list.add("{\"stationID\":" + s.id + ",\"stationCode\":" + q(s.code)
          + ",\"stationName\":" + q(s.name) + "}");
    }
    return success("{\"stationList\":[" + String.join(",", list) + "]}");
  }

  /**
   * Direct trains stop at the start and later at the end, leaving the start within the window on
   * a day they run. The connection is the first pair of trains where one, not reaching the end
   * itself, leaves the start within the window and a later stop of it is left after its arrival
   * by another train that then reaches the end.
   */
  String searchTrain(Map<String, String> query) {
    Station from = station(query.get("startStationID"));
    Station to = station(query.get("endStationID"));
    if (from == null || to == null) return failure();
    String[] day = query.get("searchDate").split("-");
    LocalDate date = LocalDate.of(Integer.parseInt(day[0]), Integer.parseInt(day[1]),
        Integer.parseInt(day[2]));
    int earliest = minutes(query.get("startTime"));
    int latest = minutes(query.get("endTime"));

    List<String> direct = new ArrayList<>();
    String connection = null;
    for (Train t : trains) {
      int start = t.indexOf(from);
      if (start < 0 || !t.runsOn(date)) continue;
      int leave = t.stops.get(start).minute;
      if (leave < earliest || leave > latest) continue;
      int end = t.indexOf(to);
      if (end > start) {
        Stop s = t.stops.get(start), e = t.stops.get(end), last = t.stops.get(t.stops.size() - 1);
        direct.add("{\"trainFrequncy\":" + q(t.frequency) + ",\"finalStationName\":"
            + q(last.station.name) + ",\"trainID\":" + q(t.id) + ",\"trainNo\":" + q(t.no)
            + ",\"arrivalTime\":" + q(time(s.minute)) + ",\"depatureTime\":" + q(time(s.minute))
            + ",\"endStationName\":" + q(to.name) + ",\"arrivalTimeEndStation\":"
            + q(time(e.minute)) + ",\"trainType\":" + q(t.type) + ",\"trainName\":" + q(t.name)
            + ",\"startStationName\":" + q(from.name) + ",\"arrivalTimeFinalStation\":"
            + q(time(last.minute)) + ",\"classList\":" + classes(t) + "}");
        continue;
      }
      for (int change = start + 1; change < t.stops.size() && connection == null; change++) {
        Stop arrive = t.stops.get(change);
        for (Train next : trains) {
          int on = next.indexOf(arrive.station);
          int off = next.indexOf(to);
          if (next != t && on >= 0 && off > on && next.runsOn(date)
              && next.stops.get(on).minute >= arrive.minute) {
            connection = "{\"connectedTrains\":[" + leg(t, t.stops.get(start), arrive) + ","
                + leg(next, next.stops.get(on), next.stops.get(off)) + "]}";
            break;
          }
        }
      }
    }
    return success("{\"directTrains\":{\"trainsList\":[" + String.join(",", direct)
        + "]},\"connectingTrains\":{\"trainsList\":[" + (connection == null ? "" : connection)
        + "]}}");
  }

  /** One fare a class, for the distance between the two stations' kilometre posts. */
  String price(Map<String, String> query) {
    Station from = station(query.get("startStationID"));
    Station to = station(query.get("endStationID"));
    if (from == null || to == null) return failure();
    double distance = Math.abs(to.km - from.km);
    List<String> list = new ArrayList<>();
    for (Map.Entry<String, Double> fare : fares.entrySet()) {
      list.add("{\"className\":" + q(fare.getKey()) + ",\"priceLKR\":"
          + q(String.format(Locale.ROOT, "%.2f", fare.getValue() * distance))
          + ",\"distanceKM\":" + q(String.format(Locale.ROOT, "%.1f", distance)) + "}");
    }
    return success("{\"priceList\":[" + String.join(",", list) + "]}");
  }

  private String leg(Train t, Stop from, Stop to) {
    return "{\"trainFrequncy\":" + q(t.frequency) + ",\"startStation\":" + q(from.station.name)
        + ",\"startTime\":" + q(time(from.minute)) + ",\"endStation\":" + q(to.station.name)
        + ",\"endTime\":" + q(time(to.minute)) + ",\"trainNo\":" + q(t.no) + ",\"trainName\":"
        + q(t.name) + ",\"classList\":" + classes(t) + "}";
  }

  private static String classes(Train t) {
    List<String> list = new ArrayList<>();
    for (String c : t.classes) list.add("{\"className\":" + q(c) + "}");
    return "[" + String.join(",", list) + "]";
  }

  private Station station(String id) {
    return id == null ? null : stations.get(Integer.parseInt(id));
  }

  private static String success(String results) {
    return "{\"SUCCESS\":\"true\",\"RESULTS\":" + results + "}";
  }

  private static String failure() {
    return "{\"SUCCESS\":\"false\",\"RESULTS\":{}}";
  }

  /** Minutes after midnight of "HH:mm" or "HH:mm:ss". */
  private static int minutes(String time) {
    String[] part = time.split(":");
    return Integer.parseInt(part[0]) * 60 + Integer.parseInt(part[1]);
  }

  private static String time(int minutes) {
    return String.format(Locale.ROOT, "%02d:%02d:00", minutes / 60, minutes % 60);
  }

  private static String q(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
