package qd.cb.testing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Starts the ReaderService stand-in (stubs/server/ReaderServer.java): a shared one once per test JVM, others on a test's own data. */
public final class StandInServer {
    private static String url;

    private StandInServer() {
    }

    /** Points the app's server address setting at the stand-in, starting it on first use. */
    public static String pointAppAtServer(android.content.Context context) {
        app.device.SettingsStore.getInstance().setServerUrl(context, url());
        return url;
    }

    /** The stand-in's base address, "http://127.0.0.1:<port>", starting it on first use. */
    public static synchronized String url() {
        if (url == null) {
            url = start();
        }
        return url;
    }

    /** Copies the stand-in's shipped data (stubs/server/data) into dir, for a stand-in on a test's own data. */
    public static Path copyData(Path dir) throws IOException {
        Path from = Path.of("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, dir.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /** Starts another stand-in on a free port, with the server's further arguments (its data dir). */
    public static String start(String... dataDir) {
        try {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            List<String> command = new ArrayList<>(List.of(java, "stubs/server/ReaderServer.java", String.valueOf(port)));
            command.addAll(List.of(dataDir));
            Process server = new ProcessBuilder(command)
                    .directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "reader-server-" + port + ".log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long deadline = System.currentTimeMillis() + 60_000;
            while (true) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress("127.0.0.1", port), 500);
                    break;
                } catch (java.io.IOException notYet) {
                    if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                        throw new IllegalStateException("stand-in server did not start", notYet);
                    }
                    Thread.sleep(100);
                }
            }
            return "http://127.0.0.1:" + port;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
