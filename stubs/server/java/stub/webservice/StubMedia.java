/*
 * Stand-in for the files the app's web service links to (photos, covers, news thumbnails, e-book
 * PDFs, audio tracks). They are generated here instead of being stored: a PNG of one solid
 * colour, a one-page PDF that names its book, a silent MP3.
 */
package stub.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubMedia {
	/** Distinct colours; a file name picks one by its hash. */
	private static final int[] PALETTE = {0xC0392B, 0x2471A3, 0x229954, 0xD68910, 0x7D3C98, 0x17A589,
			0xCA6F1E, 0x2E4053, 0xA93226, 0x1F618D};

	private StubMedia() {
	}

	static int colourOf(String name) {
		return PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
	}

	/** An RGB PNG of width x height in one colour. */
	public static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, width);
		writeInt(ihdr, height);
		ihdr.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A valid one-page PDF showing the title. */
	static byte[] pdf(String title) {
		String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 24 Tf 72 720 Td (" + text + ") Tj ET";
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
				+ " /Resources << /Font << /F1 5 0 R >> >> >>");
		objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			sb.append(String.format("%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Silent MPEG-1 Layer III at 128 kbit/s, 44.1 kHz: frames whose side information is all zero
	 * decode to silence. One frame lasts 1152 samples (about 26 ms).
	 */
	static byte[] silentMp3(int seconds) {
		int frameLength = 144 * 128000 / 44100; // 417 bytes, no padding
		int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
		byte[] out = new byte[frameLength * frames];
		for (int f = 0; f < frames; f++) {
			int o = f * frameLength;
			out[o] = (byte) 0xFF;
			out[o + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			out[o + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
			out[o + 3] = (byte) 0xC4; // mono
		}
		return out;
	}
}
