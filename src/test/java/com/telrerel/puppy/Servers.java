package com.telrerel.puppy;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the stand-in servers and the broker that the app talks to, when they are not running
 * yet; stops only what it started (when the JVM ends).
 */
final class Servers {
    static final Path SERVCUST_DIR = Paths.get("target", "servcust");
    static final Path GATEWAY_DIR = Paths.get("target", "gateway");
    private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    private static final String CLASS_PATH = System.getProperty("java.class.path");

    private static Process servCust;
    private static Process gateway;

    /** The customer-server stand-in on port 443, its data reset to the sample. */
    static void servCust() throws Exception {
        reset(Paths.get("stubs", "servcust", "sample"), SERVCUST_DIR);
        Process started = start(443, JAVA, "-cp", CLASS_PATH, "servcust.ServCust",
                SERVCUST_DIR.toString(), Paths.get("stubs", "servcust", "server.p12").toString());
        if (started != null) servCust = started;
    }

    /** Stops the customer-server stand-in when these tests started it. */
    static void stopServCust() throws InterruptedException {
        if (servCust == null) throw new IllegalStateException("the customer-server stand-in was not started by the tests");
        servCust.destroy();
        servCust.waitFor();
        servCust = null;
    }

    /** The MQTT broker (Debian's mosquitto) on port 1883. */
    static void mqtt() throws Exception {
        start(1883, new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto", "-p", "1883");
    }

    /** The broker and the factory-gateway stand-in, its data reset to the sample. */
    static void gateway() throws Exception {
        mqtt();
        reset(Paths.get("stubs", "gateway", "sample"), GATEWAY_DIR);
        if (gateway != null) return;
        File log = new File("target", "gateway.log");
        gateway = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "gateway.Gateway", GATEWAY_DIR.toString(), "tcp://127.0.0.1:1883")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(gateway::destroy));
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("Gateway stand-in"); i++) Thread.sleep(100);
    }

    /** Machine status that the gateway stand-in publishes for a platform (DeviceStatus objects). */
    static void status(String platform, String json) throws IOException {
        Files.write(GATEWAY_DIR.resolve(platform).resolve("status.json"), json.getBytes("UTF-8"));
    }

    /** A CSV file in the customer-server stand-in's data folder: <platform>/<type>/<path>. */
    static void csv(String platform, String type, String path, String... lines) throws IOException {
        Path file = SERVCUST_DIR.resolve("data").resolve(platform).resolve(type).resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, (String.join("\n", lines) + "\n").getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Holds the background work of the AsyncTasks that start from now on; the returned action lets it run. */
    static Runnable holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return () -> {
            ShadowPausedAsyncTask.reset();
            held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        };
    }

    private static void reset(Path sample, Path dir) throws IOException {
        try (Stream<Path> old = Files.exists(dir) ? Files.walk(dir) : Stream.empty()) {
            old.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Process start(int port, String... command) throws Exception {
        if (listening(port)) return null;
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target", "server-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(port); i++) Thread.sleep(100);
        if (!listening(port)) throw new IllegalStateException(command[0] + " did not start on port " + port);
        return process;
    }
}
