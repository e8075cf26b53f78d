package standin;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The server's TLS certificate, made with the JDK's keytool: a self-signed RSA key whose subject
 * alternative names are every host of the hosts file plus ip:127.0.0.1.
 *
 * Files in the certificate directory (target/standin by default):
 * keystore.jks (the key, for the server), trust.jks (the certificate alone, for clients'
 * -Djavax.net.ssl.trustStore), standin.crt (the same in PEM, e.g. for curl --cacert) and san.txt
 * (the names it was made for). All stores use the password "changeit".
 *
 * They are made again when keystore.jks is missing or the host list changed. Generation happens in
 * a fresh temp directory, under an exclusive file lock, and the results are then moved into place
 * with keystore.jks last, so two JVMs starting at once neither clash nor see half-written files.
 */
final class Certs {
    static final String PASSWORD = "changeit";
    static final String ALIAS = "standin";

    private Certs() {
    }

    /** Host names of a hosts file ("ip name name..." lines, '#' comments), in order, no repeats. */
    static List<String> hostNames(Path hostsFile) {
        Set<String> names = new LinkedHashSet<>();
        try {
            for (String line : Files.readAllLines(hostsFile, StandardCharsets.UTF_8)) {
                String l = line.replaceFirst("#.*", "").trim();
                if (l.isEmpty()) {
                    continue;
                }
                String[] parts = l.split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i].toLowerCase());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read hosts file " + hostsFile.toAbsolutePath(), e);
        }
        return new ArrayList<>(names);
    }

    /** Makes the certificate files if needed and returns a server SSLContext using them. */
    @SuppressWarnings("try")
    static SSLContext ensure(Path hostsFile, Path dir) {
        StringBuilder san = new StringBuilder();
        for (String h : hostNames(hostsFile)) {
            san.append("dns:").append(h).append(',');
        }
        san.append("ip:127.0.0.1");
        Path keystore = dir.resolve("keystore.jks");
        try {
            Files.createDirectories(dir);
            try (FileChannel ch = FileChannel.open(dir.resolve(".lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                 FileLock ignored = ch.lock()) {
                Path sanFile = dir.resolve("san.txt");
                boolean current = Files.exists(keystore) && Files.exists(dir.resolve("trust.jks"))
                        && Files.exists(sanFile)
                        && Files.readString(sanFile, StandardCharsets.UTF_8).trim().equals(san.toString());
                if (!current) {
                    generate(dir, san.toString());
                }
            }
            return serverContext(keystore);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void generate(Path dir, String san) throws IOException {
        Path tmp = Files.createTempDirectory(dir, "gen-");
        try {
            Path ks = tmp.resolve("keystore.jks");
            Path crt = tmp.resolve("standin.crt");
            Path ts = tmp.resolve("trust.jks");
            keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stand-in test server",
                    "-ext", "SAN=" + san,
                    "-storetype", "JKS", "-keystore", ks.toString(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", crt.toString(),
                    "-storetype", "JKS", "-keystore", ks.toString(), "-storepass", PASSWORD);
            keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", crt.toString(),
                    "-storetype", "JKS", "-keystore", ts.toString(), "-storepass", PASSWORD);
            Files.writeString(tmp.resolve("san.txt"), san + "\n", StandardCharsets.UTF_8);
            for (String name : new String[]{"standin.crt", "trust.jks", "san.txt", "keystore.jks"}) {
                Files.move(tmp.resolve(name), dir.resolve(name),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
        } finally {
            try (Stream<Path> walk = Files.walk(tmp)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException("keytool timed out: " + cmd);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
        if (p.exitValue() != 0) {
            throw new IOException("keytool failed (" + p.exitValue() + "): " + String.join(" ", args) + "\n" + out);
        }
    }

    /** JSSE's own implementation, even if a test environment put another provider first. */
    private static SSLContext serverContext(Path keystore) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot load " + keystore, e);
        }
    }
}
