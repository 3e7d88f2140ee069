package com.tencent.mtt.filereader.music;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the ID3v2 tag (versions 2.2 to 2.4) at the start of an audio file: the text frames, such as
 * TIT2, TPE1 and TALB, and the attached picture.
 */
public class MusicTrackInfo {
	private final String path;
	private final Map<String, byte[]> frames = new HashMap<String, byte[]>();
	private int version = 0;

	public MusicTrackInfo(String path) {
		this.path = path;
	}

	/**
	 * Reads the tag's frames. A file without a tag gives no frames.
	 */
	public void parse() throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			byte[] header = new byte[10];
			// A file shorter than 10 bytes or without the "ID3" marker has no tag, and frames stay
			// empty.
			if (readFully(in, header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
				return;
			}
			version = header[3];
			// The size is syncsafe and excludes the 10-byte header.
			byte[] tag = new byte[syncsafe(header, 6)];
			// A truncated file gives len below tag.length; everything after this reads only up to
			// len.
			int len = readFully(in, tag);
			boolean v22 = version == 2;
			int idLen = v22 ? 3 : 4;
			int headLen = v22 ? 6 : 10;
			int pos = 0;
			if (!v22 && (header[5] & 0x40) != 0 && len >= 4) {
				// extended header: its size counts itself in 2.4, not in 2.3
				pos = version == 4 ? syncsafe(tag, 0) : 4 + bigEndian(tag, 0, 4);
			}
			// A zero byte where an id should start marks the padding after the last frame.
			while (pos + headLen <= len && tag[pos] != 0) {
				String id = new String(tag, pos, idLen, "ISO-8859-1");
				// Frame sizes: 3 bytes big-endian in 2.2, 4 plain bytes in 2.3, 4 syncsafe bytes
				// in 2.4.
				int size = v22 ? bigEndian(tag, pos + 3, 3) : version == 4 ? syncsafe(tag, pos + 4) : bigEndian(tag, pos + 4, 4);
				pos += headLen;
				// A zero size or one running past the data ends parsing; frames already read are
				// kept.
				if (size <= 0 || pos + size > len) {
					break;
				}
				byte[] body = new byte[size];
				System.arraycopy(tag, pos, body, 0, size);
				// 2.2 ids are mapped so that callers always ask with the 2.3 ids.
				String key = v22 ? toV23(id) : id;
				// When an id repeats, the first frame is kept.
				if (!frames.containsKey(key)) {
					frames.put(key, body);
				}
				pos += size;
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The text of a frame, or null when the tag has none. Text in encoding 0 is decoded with the
	 * given charset, since many tags store local text there.
	 */
	public String getTextFrame(String frameId, String charset) {
		byte[] body = frames.get(frameId);
		if (body == null || body.length < 2) {
			return null;
		}
		try {
			String text = new String(body, 1, body.length - 1, textCharset(body[0], charset));
			// Only the first string of a zero-separated list is returned.
			int end = text.indexOf('\0');
			return (end >= 0 ? text.substring(0, end) : text).trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The bytes of the attached picture (APIC, or PIC in 2.2), or null.
	 */
	public byte[] getImageData() {
		byte[] body = frames.get("APIC");
		if (body == null || body.length < 4) {
			return null;
		}
		int encoding = body[0];
		int pos = 1;
		// In 2.2 the image format is three fixed bytes; later versions store a MIME type ending in
		// a zero byte.
		if (version == 2) {
			pos += 3; // image format, e.g. "JPG"
		} else {
			while (pos < body.length && body[pos] != 0) {
				pos++; // MIME type
			}
			pos++;
		}
		pos++; // picture type
		// the description ends with one zero byte, or two in the UTF-16 encodings
		boolean wide = encoding == 1 || encoding == 2;
		while (pos < body.length && !(body[pos] == 0 && (!wide || (pos + 1 < body.length && body[pos + 1] == 0)))) {
			pos += wide ? 2 : 1;
		}
		pos += wide ? 2 : 1;
		// Nothing left after the description means there is no image.
		if (pos >= body.length) {
			return null;
		}
		byte[] image = new byte[body.length - pos];
		System.arraycopy(body, pos, image, 0, image.length);
		return image;
	}

	private static String textCharset(int encoding, String charset) {
		switch (encoding) {
			case 1:
				return "UTF-16";
			case 2:
				return "UTF-16BE";
			case 3:
				return "UTF-8";
			default:
				return charset;
		}
	}

	private static String toV23(String id) {
		if ("TT2".equals(id)) return "TIT2";
		if ("TP1".equals(id)) return "TPE1";
		if ("TAL".equals(id)) return "TALB";
		if ("PIC".equals(id)) return "APIC";
		return id;
	}

	private static int syncsafe(byte[] b, int off) {
		// Seven bits per byte, e.g. bytes 00 00 02 01 give 2 * 128 + 1 = 257.
		return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
	}

	private static int bigEndian(byte[] b, int off, int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	private static int readFully(InputStream in, byte[] buf) throws IOException {
		int n = 0;
		// Loops because read may return fewer bytes than asked; returns less than buf.length only
		// at the end of the stream.
		while (n < buf.length) {
			int r = in.read(buf, n, buf.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		return n;
	}
}
