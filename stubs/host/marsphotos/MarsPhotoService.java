// Stand-in for the Mars rover photo web service (api.nasa.gov/mars-photos) and the raw-image
// servers on mars.nasa.gov, which can't be reached here: a small HTTPS server on this machine
// that answers a rover's manifest, a rover's photo list for one sol and camera (25 a page) and the
// picture files, in the service's own response shape, computed from its own catalogue. Each
// picture is a JPEG made from its file name. Runs point api.nasa.gov and mars.nasa.gov at this
// machine through the JVM's hosts file and trust store (see the README); the app's URLs stay.
package marsphotos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MarsPhotoService {
    private static final int PAGE_SIZE = 25;
    private static final double DAYS_PER_SOL = 1.0274912517;

    /** One rover of the catalogue: its fixed facts and its photos, sol by sol. */
    public static final class Rover {
        final int id;
        final String name;
        final LocalDate landingDate;
        final String launchDate;
        final String[][] cameras; //name and full name of each camera, as the rover object lists them
        final TreeMap<Integer, List<String[]>> sols = new TreeMap<>(); //sol -> photos (camera, img_src)
        private int sclk;

        Rover(int id, String name, String landingDate, String launchDate, String[][] cameras) {
            this.id = id;
            this.name = name;
            this.landingDate = LocalDate.parse(landingDate);
            this.launchDate = launchDate;
            this.cameras = cameras;
            this.sclk = id == 5 ? 549000000 : 667000000;
        }

        public static Rover curiosity() {
            return new Rover(5, "Curiosity", "2012-08-06", "2011-11-26", new String[][]{
                    {"FHAZ", "Front Hazard Avoidance Camera"}, {"NAVCAM", "Navigation Camera"},
                    {"MAST", "Mast Camera"}, {"CHEMCAM", "Chemistry and Camera Complex"},
                    {"MAHLI", "Mars Hand Lens Imager"}, {"MARDI", "Mars Descent Imager"},
                    {"RHAZ", "Rear Hazard Avoidance Camera"}});
        }

        public static Rover perseverance() {
            return new Rover(8, "Perseverance", "2021-02-18", "2020-07-30", new String[][]{
                    {"EDL_RUCAM", "Rover Up-Look Camera"}, {"EDL_RDCAM", "Rover Down-Look Camera"},
                    {"EDL_DDCAM", "Descent Stage Down-Look Camera"}, {"EDL_PUCAM1", "Parachute Up-Look Camera A"},
                    {"EDL_PUCAM2", "Parachute Up-Look Camera B"}, {"NAVCAM_LEFT", "Navigation Camera - Left"},
                    {"NAVCAM_RIGHT", "Navigation Camera - Right"}, {"MCZ_RIGHT", "Mast Camera Zoom - Right"},
                    {"MCZ_LEFT", "Mast Camera Zoom - Left"}, {"FRONT_HAZCAM_LEFT_A", "Front Hazard Avoidance Camera - Left"},
                    {"FRONT_HAZCAM_RIGHT_A", "Front Hazard Avoidance Camera - Right"},
                    {"REAR_HAZCAM_LEFT", "Rear Hazard Avoidance Camera - Left"},
                    {"REAR_HAZCAM_RIGHT", "Rear Hazard Avoidance Camera - Right"}, {"SKYCAM", "MEDA Skycam"},
                    {"SHERLOC_WATSON", "SHERLOC WATSON Camera"}, {"SUPERCAM_RMI", "SuperCam Remote Micro Imager"},
                    {"LCAM", "Lander Vision System Camera"}});
        }

        /** Adds one photo taken on the given sol. */
        public Rover add(int sol, String camera, String imgSrc) {
            sols.computeIfAbsent(sol, s -> new ArrayList<>()).add(new String[]{camera, imgSrc});
            return this;
        }

        /**
         * Adds a sol by the naming rules of the rover's cameras: usable full-frame pictures of the
         * right navigation camera, interleaved with as many others (Curiosity: left-camera frames
         * and right-camera thumbnails; Perseverance: left-camera frames). A sol with neither gets
         * two hazard-camera pictures, so it is listed without a navigation camera.
         */
        public Rover addSol(int sol, int usable, int others) {
            boolean msl = id == 5;
            if (usable == 0 && others == 0) {
                for (int i = 0; i < 2; i++) {
                    add(sol, msl ? "FHAZ" : "FRONT_HAZCAM_LEFT_A", msl
                            ? mslLink(sol, "FLB", "F", "FHAZ")
                            : m20Link(sol, "FLF", "FHAZ"));
                }
            }
            for (int i = 0; i < Math.max(usable, others); i++) {
                if (i < usable) {
                    add(sol, msl ? "NAVCAM" : "NAVCAM_RIGHT", msl ? mslLink(sol, "NRB", "F", "NCAM") : m20Link(sol, "NRF", "NCAM"));
                }
                if (i < others) {
                    add(sol, msl ? "NAVCAM" : "NAVCAM_LEFT", msl
                            ? mslLink(sol, i % 2 == 0 ? "NLB" : "NRB", i % 2 == 0 ? "F" : "T", "NCAM")
                            : m20Link(sol, "NLF", "NCAM"));
                }
            }
            return this;
        }

        private String mslLink(int sol, String prefix, String product, String instrument) {
            sclk += 37;
            return String.format("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/%05d/opgs/edr/%s/%s_%dEDR_%s%07d%s00%03dM_.JPG",
                    sol, instrument.equals("NCAM") ? "ncam" : "fcam", prefix, sclk, product, 630000 + sol, instrument, sclk % 1000);
        }

        private String m20Link(int sol, String prefix, String instrument) {
            sclk += 37;
            return String.format("https://mars.nasa.gov/mars2020-raw-images/pub/ods/surface/sol/%05d/ids/edr/browse/%s/%s_%04d_%d_%03dECM_N%07d%s%05d_01_295J01_1200.jpg",
                    sol, instrument.equals("NCAM") ? "ncam" : "fcam", prefix, sol, sclk, sclk % 1000, 300000 + sol, instrument, sclk % 100000);
        }

        String earthDate(int sol) {
            return landingDate.plusDays((long) (sol * DAYS_PER_SOL)).toString();
        }

        int totalPhotos() {
            int total = 0;
            for (List<String[]> photos : sols.values()) {
                total += photos.size();
            }
            return total;
        }
    }

    /**
     * The usual catalogue: 24 sols a rover, by turns a sol with more than 10 usable navigation
     * camera pictures, one without a navigation camera and one with only 3 usable pictures.
     * Curiosity's newest usable sol is the third newest, Perseverance's the newest.
     */
    public static Map<String, Rover> standardCatalogue() {
        Map<String, Rover> catalogue = new HashMap<>();
        Rover curiosity = Rover.curiosity();
        Rover perseverance = Rover.perseverance();
        int[][] kinds = {{12, 8}, {0, 0}, {3, 6}}; //usable and other navigation camera pictures
        for (int age = 23; age >= 0; age--) {
            curiosity.addSol(4103 - age, kinds[(age + 1) % 3][0], kinds[(age + 1) % 3][1]);
            perseverance.addSol(1123 - age, kinds[age % 3][0], kinds[age % 3][1]);
        }
        catalogue.put("curiosity", curiosity);
        catalogue.put("perseverance", perseverance);
        return catalogue;
    }

    private final HttpsServer server;
    private final Map<String, Rover> catalogue;

    private MarsPhotoService(Map<String, Rover> catalogue) throws Exception {
        this.catalogue = catalogue;
        char[] password = System.getProperty("marsphotos.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("marsphotos.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts serving the given catalogue on port 443 of this machine. */
    public static MarsPhotoService start(Map<String, Rover> catalogue) throws Exception {
        return new MarsPhotoService(catalogue);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * No api_key parameter is read or checked here, unlike api.nasa.gov, which rejects requests
     * that carry no key.
     */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String[] parts = path.split("/");
        try {
            if ((path.startsWith("/msl-raw-images/") || path.startsWith("/mars2020-raw-images/"))
                    && (path.endsWith(".jpg") || path.endsWith(".JPG"))) {
                send(exchange, 200, "image/jpeg", picture(path));
            } else if (path.startsWith("/mars-photos/api/v1/manifests/") && parts.length == 6) {
                Rover rover = catalogue.get(parts[5].toLowerCase());
                send(exchange, rover == null ? 400 : 200, "application/json",
                        rover == null ? invalidRover() : manifest(rover));
            } else if (path.startsWith("/mars-photos/api/v1/rovers/") && parts.length == 7 && parts[6].equals("photos")) {
                Rover rover = catalogue.get(parts[5].toLowerCase());
                send(exchange, rover == null ? 400 : 200, "application/json",
                        rover == null ? invalidRover() : photos(rover, query));
            } else {
                send(exchange, 404, "application/json", "{\"error\":{\"code\":\"NOT_FOUND\",\"message\":\"No such path\"}}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "application/json", "{\"errors\":\"Invalid parameter\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] invalidRover() {
        return "{\"errors\":\"Invalid Rover Name\"}".getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] manifest(Rover rover) {
        StringBuilder json = new StringBuilder("{\"photo_manifest\":{");
        roverFacts(json, rover);
        json.append(",\"photos\":[");
        for (Map.Entry<Integer, List<String[]>> sol : rover.sols.entrySet()) {
            Set<String> cameras = new LinkedHashSet<>();
            for (String[] photo : sol.getValue()) {
                cameras.add("\"" + photo[0] + "\"");
            }
            json.append("{\"sol\":").append(sol.getKey()).append(",\"earth_date\":\"").append(rover.earthDate(sol.getKey()))
                    .append("\",\"total_photos\":").append(sol.getValue().size())
                    .append(",\"cameras\":[").append(String.join(",", cameras)).append("]},");
        }
        json.setLength(json.length() - (rover.sols.isEmpty() ? 0 : 1));
        return json.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void roverFacts(StringBuilder json, Rover rover) {
        int maxSol = rover.sols.isEmpty() ? 0 : rover.sols.lastKey();
        json.append("\"name\":\"").append(rover.name).append("\",\"landing_date\":\"").append(rover.landingDate)
                .append("\",\"launch_date\":\"").append(rover.launchDate).append("\",\"status\":\"active\",\"max_sol\":")
                .append(maxSol).append(",\"max_date\":\"").append(rover.earthDate(maxSol))
                .append("\",\"total_photos\":").append(rover.totalPhotos());
    }

    private static byte[] photos(Rover rover, Map<String, String> query) {
        // Only sol selects photos in this stub. A request by earth_date alone falls back to sol -1
        // and gets an empty list, unlike the service, which accepts earth_date in place of sol.
        int sol = Integer.parseInt(query.getOrDefault("sol", "-1"));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        String camera = query.get("camera");
        List<String[]> matching = new ArrayList<>();
        for (String[] photo : rover.sols.getOrDefault(sol, new ArrayList<>())) {
            if (camera == null || photo[0].equalsIgnoreCase(camera)) {
                matching.add(photo);
            }
        }
        StringBuilder roverObject = new StringBuilder("\"rover\":{\"id\":").append(rover.id).append(",");
        roverFacts(roverObject, rover);
        roverObject.append(",\"cameras\":[");
        for (String[] roverCamera : rover.cameras) {
            roverObject.append("{\"name\":\"").append(roverCamera[0]).append("\",\"full_name\":\"").append(roverCamera[1]).append("\"},");
        }
        roverObject.setCharAt(roverObject.length() - 1, ']');
        roverObject.append("}");

        StringBuilder json = new StringBuilder("{\"photos\":[");
        int first = (page - 1) * PAGE_SIZE;
        for (int i = first; i < Math.min(first + PAGE_SIZE, matching.size()); i++) {
            String[] photo = matching.get(i);
            int cameraIndex = 0;
            while (!rover.cameras[cameraIndex][0].equals(photo[0])) {
                cameraIndex++;
            }
            json.append(i == first ? "" : ",").append("{\"id\":").append(rover.id * 1000000 + sol * 100 + i)
                    .append(",\"sol\":").append(sol).append(",\"camera\":{\"id\":").append(rover.id * 10 + cameraIndex)
                    .append(",\"name\":\"").append(photo[0]).append("\",\"rover_id\":").append(rover.id)
                    .append(",\"full_name\":\"").append(rover.cameras[cameraIndex][1]).append("\"},\"img_src\":\"")
                    .append(photo[1]).append("\",\"earth_date\":\"").append(rover.earthDate(sol)).append("\",")
                    .append(roverObject).append("}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A JPEG made from the file name: its colour comes from the name, Perseverance's are wide. */
    private static byte[] picture(String path) throws IOException {
        boolean m20 = path.startsWith("/mars2020-raw-images/");
        BufferedImage image = new BufferedImage(m20 ? 480 : 256, m20 ? 360 : 256, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }
}
