/*
 * Runs a real smbd once per JVM on a free loopback port, with a temporary "photos" share, and
 * points the app's photo preferences at it. setUp must follow TestDb.setUp, which clears those
 * preferences. start writes an smb.conf into a temp directory, adds the Samba user through
 * smbpasswd, launches smbd in the foreground and polls the port until it accepts a connection. The
 * static address doubles as the started flag.
 */
package zalnozo.primemobileerp;

import android.content.Context;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Test helper: a real Samba (Debian's smbd, run as root) on 127.0.0.1 and a free port, with a temporary
 * share "photos" for the item photos, and the app's photo settings pointing at it.
 */
public final class TestSmb {

    /**
     * Public so tests can place or inspect photo files directly on disk behind the share.
     */
    public static File share;
    /**
     * Stays null until smbd accepts a connection, so a failed start is retried on the next setUp.
     */
    private static String address;

    private TestSmb() {
    }

    /** Call in @Before after TestDb.setUp(): starts Samba once per JVM and stores the share settings. */
    public static void setUp() throws Exception {
        if (address == null) start();
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit()
                .putString("shareip", address).putString("sharefolder", "photos").putString("sharepath", "eshop/products")
                .putString("shareusername", "root").putString("sharepassword", "Secret1")
                .putBoolean("DisplayPhotos", true).commit();
        // Reloads ProductsClass so it picks up the share settings just stored.
        ProductsClass.refreshValues();
    }

    private static void start() throws Exception {
        File dir = Files.createTempDirectory("smb").toFile();
        share = new File(dir, "share");
        share.mkdirs();
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed again so smbd can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Every Samba state, lock, cache and log path points into this temp directory, so smbd
        // needs no system paths.
        String d = dir.getAbsolutePath();
        File conf = new File(dir, "smb.conf");
        Files.write(conf.toPath(), ("[global]\n smb ports = " + port + "\n bind interfaces only = yes\n interfaces = 127.0.0.1\n"
                + " pid directory = " + d + "\n lock directory = " + d + "\n state directory = " + d + "\n cache directory = " + d
                + "\n private dir = " + d + "\n ncalrpc dir = " + d + "/ncalrpc\n passdb backend = tdbsam:" + d + "/passdb.tdb\n"
                + " server role = standalone server\n load printers = no\n printcap name = /dev/null\n disable spoolss = yes\n"
                + " server min protocol = SMB2\n log file = " + d + "/log\n"
                + "[photos]\n path = " + share.getAbsolutePath() + "\n read only = no\n").getBytes());
        String c = conf.getAbsolutePath();
        // With -s, smbpasswd reads the password twice from stdin, hence the two lines. -c makes it
        // use the temp passdb.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", c, "-a", "-s", "root").redirectErrorStream(true).start();
        passwd.getOutputStream().write("Secret1\nSecret1\n".getBytes());
        passwd.getOutputStream().close();
        // Waiting ensures the user exists before smbd starts.
        passwd.waitFor();
        // -F keeps smbd in the foreground, so this Process is the daemon itself and its output
        // lands in smbd.out.
        Process smbd = new ProcessBuilder("smbd", "-F", "-s", c)
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(smbd::destroy));
        // Up to 100 tries 100 ms apart, about 10 s.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                address = "127.0.0.1:" + port;
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // smbd.out is included in the message so the test report shows why the start failed.
        throw new IllegalStateException("smbd did not start: " + new String(Files.readAllBytes(new File(dir, "smbd.out").toPath())));
    }
}
