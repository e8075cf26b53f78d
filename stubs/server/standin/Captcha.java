package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Captcha text and its PNG picture. Letters are drawn from a small built-in 5x7 pixel font so no
 * system fonts are needed; look-alike characters (0/O, 1/I, 8/B...) are left out.
 */
final class Captcha {
    /** An issued captcha: the text the user must type, the token the client sends back. */
    static final class Issued {
        final String token;
        final String text;
        final long expiresAtMillis;

        Issued(String token, String text, long expiresAtMillis) {
            this.token = token;
            this.text = text;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private static final Map<Character, String[]> FONT = new HashMap<>();

    private static void glyph(char c, String... rows) {
        FONT.put(c, rows);
    }

    static {
        glyph('2', ".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####");
        glyph('3', "#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###.");
        glyph('4', "...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#.");
        glyph('5', "#####", "#....", "####.", "....#", "....#", "#...#", ".###.");
        glyph('6', "..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###.");
        glyph('7', "#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#...");
        glyph('9', ".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##..");
        glyph('A', ".###.", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
        glyph('C', ".###.", "#...#", "#....", "#....", "#....", "#...#", ".###.");
        glyph('E', "#####", "#....", "#....", "####.", "#....", "#....", "#####");
        glyph('F', "#####", "#....", "#....", "####.", "#....", "#....", "#....");
        glyph('H', "#...#", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
        glyph('K', "#...#", "#..#.", "#.#..", "##...", "#.#..", "#..#.", "#...#");
        glyph('M', "#...#", "##.##", "#.#.#", "#.#.#", "#...#", "#...#", "#...#");
        glyph('N', "#...#", "#...#", "##..#", "#.#.#", "#..##", "#...#", "#...#");
        glyph('P', "####.", "#...#", "#...#", "####.", "#....", "#....", "#....");
        glyph('R', "####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#");
        glyph('T', "#####", "..#..", "..#..", "..#..", "..#..", "..#..", "..#..");
        glyph('W', "#...#", "#...#", "#...#", "#.#.#", "#.#.#", "#.#.#", ".#.#.");
        glyph('X', "#...#", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", "#...#");
        glyph('Y', "#...#", "#...#", ".#.#.", "..#..", "..#..", "..#..", "..#..");
    }

    private static final String ALPHABET = "2345679ACEFHKMNPRTWXY";

    private Captcha() {
    }

    static String randomText(Random random, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** The text drawn as a PNG, with a little jitter and noise, Base64-encoded (no line breaks). */
    static String pngBase64(String text, Random random) {
        int cell = 5;
        int w = 16 + text.length() * 7 * cell;
        int h = 16 + 9 * cell;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, random.nextInt(12) == 0 ? 0xC8C8C8 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            String[] rows = FONT.get(text.charAt(i));
            int ox = 8 + i * 7 * cell + random.nextInt(cell);
            int oy = 8 + random.nextInt(2 * cell);
            int ink = 0x202060 + random.nextInt(0x60) * 0x10000;
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length(); c++) {
                    if (rows[r].charAt(c) == '#') {
                        fill(img, ox + c * cell, oy + r * cell, cell, cell, ink);
                    }
                }
            }
        }
        for (int line = 0; line < 3; line++) {
            int y = random.nextInt(h);
            int dy = random.nextInt(5) - 2;
            for (int x = 0; x < w; x++) {
                int yy = y + dy * x / w * 4;
                if (yy >= 0 && yy < h) {
                    img.setRGB(x, yy, 0x707070);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static void fill(BufferedImage img, int x0, int y0, int w, int h, int rgb) {
        for (int y = y0; y < y0 + h && y < img.getHeight(); y++) {
            for (int x = x0; x < x0 + w && x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
    }
}
