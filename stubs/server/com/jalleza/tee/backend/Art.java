// Stand-in for the app's backend: pictures and packages the backend replacement generates and serves.
package com.jalleza.tee.backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Pictures and packages the backend serves, drawn at start: shirts (665x857, one per colour), work and user
 * pictures, filter frames (317x558: transparent outside the print shape, alpha 1 inside, an opaque rim), the tee
 * and filter zips the app's download listeners unpack, and APK bytes.
 */
final class Art {

    static final int TEE_W = 665, TEE_H = 857, PRINT_W = 317, PRINT_H = 558;

    private Art() {
    }

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Graphics2D g(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    /** A shirt of the given ARGB colour on a transparent background. */
    static byte[] shirt(int argb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        g.scale(w / (double) TEE_W, h / (double) TEE_H);
        int[] xs = {260, 300, 332, 365, 405, 520, 660, 570, 540, 545, 120, 125, 95, 5, 145};
        int[] ys = {40, 85, 100, 85, 40, 60, 230, 300, 260, 840, 840, 260, 300, 230, 60};
        Polygon p = new Polygon(xs, ys, xs.length);
        g.setColor(new Color(argb, true));
        g.fill(p);
        Color c = new Color(argb, true);
        g.setColor(new Color(c.getRed() / 2, c.getGreen() / 2, c.getBlue() / 2, 255));
        g.setStroke(new BasicStroke(6));
        g.draw(p);
        g.dispose();
        return png(img);
    }

    /** A work picture (print area size): a gradient and a few shapes chosen by the seed. */
    static byte[] work(long seed) {
        Random r = new Random(seed);
        BufferedImage img = new BufferedImage(PRINT_W, PRINT_H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        g.setPaint(new GradientPaint(0, 0, new Color(r.nextInt(0xFFFFFF)), PRINT_W, PRINT_H,
                new Color(r.nextInt(0xFFFFFF))));
        g.fillRect(0, 0, PRINT_W, PRINT_H);
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(r.nextInt(0xFFFFFF) | 0x80000000, true));
            int s = 40 + r.nextInt(120);
            g.fillOval(r.nextInt(PRINT_W - 40), r.nextInt(PRINT_H - 40), s, s);
        }
        g.dispose();
        return png(img);
    }

    /** A round avatar. */
    static byte[] avatar(long seed) {
        Random r = new Random(seed);
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        g.setColor(new Color(r.nextInt(0xFFFFFF)));
        g.fillOval(0, 0, 120, 120);
        g.setColor(Color.WHITE);
        g.fillOval(40, 22, 40, 40);
        g.fillOval(25, 70, 70, 60);
        g.dispose();
        return png(img);
    }

    private static Shape frameShape(int kind, double w, double h) {
        switch (kind % 3) {
            case 0:
                return new Ellipse2D.Double(w * 0.05, h * 0.05, w * 0.9, h * 0.9);
            case 1:
                return new RoundRectangle2D.Double(w * 0.05, h * 0.05, w * 0.9, h * 0.9, w * 0.3, w * 0.3);
            default:
                return new Polygon(new int[]{(int) (w / 2), (int) (w * 0.95), (int) (w / 2), (int) (w * 0.05)},
                        new int[]{(int) (h * 0.05), (int) (h / 2), (int) (h * 0.95), (int) (h / 2)}, 4);
        }
    }

    /** The full filter (print area size): pixels != 0 only inside the shape; the rim is opaque. */
    static byte[] filter(int kind, int rimArgb) {
        BufferedImage img = new BufferedImage(PRINT_W, PRINT_H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        Shape s = frameShape(kind, PRINT_W, PRINT_H);
        g.setColor(new Color(0x01FFFFFF, true));
        g.fill(s);
        g.setColor(new Color(rimArgb, true));
        g.setStroke(new BasicStroke(8));
        g.draw(s);
        g.dispose();
        return png(img);
    }

    /** The filter's thumbnail: the shape on a grey card. */
    static byte[] filterThumb(int kind, int rimArgb) {
        BufferedImage img = new BufferedImage(90, 158, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        g.setColor(new Color(0xFFDDDDDD, true));
        g.fillRect(0, 0, 90, 158);
        Shape s = frameShape(kind, 90, 158);
        g.setColor(Color.WHITE);
        g.fill(s);
        g.setColor(new Color(rimArgb, true));
        g.setStroke(new BasicStroke(3));
        g.draw(s);
        g.dispose();
        return png(img);
    }

    /** A square tab icon, small enough for the tab's height. */
    static byte[] icon(int argb) {
        BufferedImage img = new BufferedImage(28, 28, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        g.setColor(new Color(argb, true));
        g.fillRoundRect(2, 2, 24, 24, 8, 8);
        g.dispose();
        return png(img);
    }

    /** Writes a flat zip of the named entries. */
    static void zip(File target, Map<String, byte[]> entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
    }

    /** Some bytes shaped like an APK (a zip with a manifest entry and filler), about size bytes long. */
    static void apk(File target, String versionName, int size) throws IOException {
        byte[] filler = new byte[Math.max(0, size)];
        new Random(size).nextBytes(filler);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("AndroidManifest.xml", ("<manifest package=\"com.jalleza.tee.android\" versionName=\""
                + versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
            ZipEntry stored = new ZipEntry("classes.dex");
            stored.setMethod(ZipEntry.STORED);
            CRC32 crc = new CRC32();
            crc.update(filler);
            stored.setSize(filler.length);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(filler);
            zip.closeEntry();
        }
    }

    static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(f.toPath())) {
            out.write(data);
        }
    }
}
