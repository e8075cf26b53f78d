package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Compiles and runs a candidate's program with the machine's own tools, in a temporary directory
 * of its own, each step under a time limit: the source is written to the language's file name,
 * the compile command runs in the directory, then the run command once per input (stdin from the
 * input, stdout and stderr together as the output). "java" and "javac" are taken from the running
 * JVM; other commands from the PATH.
 */
final class CodeRunner {

    /** What one command did. */
    static final class Outcome {
        final boolean timedOut;
        final int exitCode;
        /** stdout and stderr, with the directory's path taken out of it. */
        final String output;

        Outcome(boolean timedOut, int exitCode, String output) {
            this.timedOut = timedOut;
            this.exitCode = exitCode;
            this.output = output;
        }

        boolean ok() {
            return !timedOut && exitCode == 0;
        }
    }

    private final Path dir;

    private CodeRunner(Path dir) {
        this.dir = dir;
    }

    /** A fresh directory holding the source under its file name; close() removes it. */
    static CodeRunner withSource(String fileName, String source) throws IOException {
        CodeRunner runner = new CodeRunner(Files.createTempDirectory("standin-code"));
        Files.writeString(runner.dir.resolve(fileName), source, StandardCharsets.UTF_8);
        return runner;
    }

    /** Runs a command in the directory with the given stdin, killing it after the limit. */
    Outcome run(List<String> command, String input, int limitSeconds) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(command);
        cmd.set(0, tool(cmd.get(0)));
        Path in = dir.resolve(".stdin");
        Path out = dir.resolve(".stdout");
        Files.writeString(in, input, StandardCharsets.UTF_8);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectInput(in.toFile()).redirectOutput(out.toFile());
        // Plain ASCII messages, as the compilers give them on any machine.
        pb.environment().put("LC_ALL", "C");
        Process p = pb.start();
        boolean done = p.waitFor(limitSeconds, TimeUnit.SECONDS);
        if (!done) {
            p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        String text = Files.readString(out, StandardCharsets.UTF_8).replace(dir.toString() + File.separator, "");
        return new Outcome(!done, done ? p.exitValue() : -1, text);
    }

    /** Removes the directory and all in it. */
    void close() throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.deleteIfExists(f);
            }
        }
    }

    private static String tool(String name) {
        if (name.equals("java") || name.equals("javac")) {
            Path own = Paths.get(System.getProperty("java.home"), "bin", name);
            if (Files.isExecutable(own)) {
                return own.toString();
            }
        }
        return name;
    }
}
