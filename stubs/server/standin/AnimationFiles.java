package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small placeholder files in the layout the animated SJT reads after unzipping: a background is one
 * PNG; a character's action is a zip of frames 1.png … n.png; a question's sounds are a zip of
 * 1.mp3 … n.mp3, one per scene (the app's sample call audio).
 */
final class AnimationFiles {
    private AnimationFiles() {
    }

    /** A 16 x 12 PNG of one colour. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A zip of n frames, 1.png … n.png, each a shade lighter. */
    static byte[] frames(int n) {
        return zip(n, ".png", i -> png(0x202020 * i));
    }

    /** A zip of one sound per scene, 1.mp3 … n.mp3. */
    static byte[] sounds(int scenes) {
        byte[] audio = sampleAudio();
        return zip(scenes, ".mp3", i -> audio);
    }

    /** The app's sample call (src/main/assets/appAssets/call_sim_audio.mp3, or standin.callAudio). */
    static byte[] sampleAudio() {
        try {
            return Files.readAllBytes(Paths.get(System.getProperty("standin.callAudio",
                    "src/main/assets/appAssets/call_sim_audio.mp3")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private interface Entry {
        byte[] bytes(int number);
    }

    private static byte[] zip(int n, String suffix, Entry entry) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 1; i <= n; i++) {
                zip.putNextEntry(new ZipEntry(i + suffix));
                zip.write(entry.bytes(i));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
