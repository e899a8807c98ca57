package cn.dalbenor.tsensor;

import com.hivemq.embedded.EmbeddedHiveMQ;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The MQTT 5 broker of this machine (HiveMQ CE, in-process) on a free port of 127.0.0.1. */
public final class Broker {
    static EmbeddedHiveMQ hivemq;
    public static int port;

    private Broker() {
    }

    /** Starts it and points the app's settings tsensor.mqtt.host/port at it. */
    public static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dir = Files.createTempDirectory("broker").toFile();
        Files.write(new File(dir, "config.xml").toPath(), ("<hivemq><listeners><tcp-listener><port>" + port
                + "</port><bind-address>127.0.0.1</bind-address></tcp-listener></listeners>"
                + "<persistence><mode>in-memory</mode></persistence>"
                + "<anonymous-usage-statistics><enabled>false</enabled></anonymous-usage-statistics></hivemq>")
                .getBytes(StandardCharsets.UTF_8));
        // the broker looks for its home beside its jar, which Robolectric's class loader does not tell
        System.setProperty("hivemq.home", dir.getPath());
        hivemq = EmbeddedHiveMQ.builder().withConfigurationFolder(dir.toPath()).withDataFolder(dir.toPath())
                .withExtensionsFolder(dir.toPath()).build();
        hivemq.start().join();
        System.setProperty("tsensor.mqtt.host", "127.0.0.1");
        System.setProperty("tsensor.mqtt.port", String.valueOf(port));
    }

    public static void stop() throws Exception {
        hivemq.stop().join();
        hivemq.close();
    }
}
