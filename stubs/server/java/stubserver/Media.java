package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The files the backend's data names, made here: images, lesson videos, PDFs, the update package. */
final class Media {

	static final int VIDEO_SIZE = 200 * 1024;

	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

	/** A 1x1 PNG for when no image encoder is at hand. */
	private static final String TINY_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/** A small one-colour PNG, its colour taken from the name. */
	static byte[] png(String name) {
		return CACHE.computeIfAbsent("png:" + name, k -> {
			try {
				BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				int h = name.hashCode();
				Color c = Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.85f);
				for (int y = 0; y < im.getHeight(); y++) {
					for (int x = 0; x < im.getWidth(); x++) {
						im.setRGB(x, y, y < 8 ? c.darker().getRGB() : c.getRGB());
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(im, "png", out);
				return out.toByteArray();
			} catch (Throwable e) {
				return Base64.getDecoder().decode(TINY_PNG);
			}
		});
	}

	/** 200 KB that start like an MP4 file (an ftyp box, then one mdat box over the rest). */
	static byte[] video(int id) {
		return CACHE.computeIfAbsent("mp4:" + id, k -> {
			byte[] b = new byte[VIDEO_SIZE];
			byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
			System.arraycopy(ftyp, 0, b, 0, ftyp.length);
			int mdat = VIDEO_SIZE - ftyp.length;
			b[24] = (byte) (mdat >>> 24);
			b[25] = (byte) (mdat >>> 16);
			b[26] = (byte) (mdat >>> 8);
			b[27] = (byte) mdat;
			b[28] = 'm';
			b[29] = 'd';
			b[30] = 'a';
			b[31] = 't';
			for (int i = 32; i < b.length; i++) {
				b[i] = (byte) (i * 31 + id);
			}
			return b;
		});
	}

	/** A valid one-page PDF that names the lesson or attachment. */
	static byte[] pdf(int id) {
		return CACHE.computeIfAbsent("pdf:" + id, k -> {
			String text = "BT /F1 18 Tf 72 720 Td (Lesson material " + id + ") Tj 0 -28 Td (edu-platform.example) Tj ET";
			String[] objs = {
					"<< /Type /Catalog /Pages 2 0 R >>",
					"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
					"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
					"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
			StringBuilder sb = new StringBuilder("%PDF-1.4\n");
			int[] offsets = new int[objs.length];
			for (int i = 0; i < objs.length; i++) {
				offsets[i] = sb.length();
				sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
			}
			int xref = sb.length();
			sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
			for (int off : offsets) {
				sb.append(String.format("%010d 00000 n \n", off));
			}
			sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		});
	}

	/** The update package named by update.xml (a zip; it carries no signature, so the app's check refuses it). */
	static byte[] apk(String name) {
		return CACHE.computeIfAbsent("apk:" + name, k -> {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
					zip.write(("<manifest package=\"com.veldelin.tbtifen2016\"/>\n").getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
				return out.toByteArray();
			} catch (Exception e) {
				return new byte[0];
			}
		});
	}
}
