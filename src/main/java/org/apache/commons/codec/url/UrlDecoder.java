/*
 * Turns URL-encoded bytes back into raw bytes. A '+' becomes a space, each '%' followed by two hex
 * digits becomes the byte those digits spell, and every other byte is copied unchanged. A null
 * input returns null.
 */
package org.apache.commons.codec.url;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;

import org.apache.commons.codec.DecoderException;

public class UrlDecoder {
	protected static final BitSet safeChars;
	protected static byte escapeChar= (byte)'%';

	static {
		safeChars = new BitSet(256);
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars.set(i);
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars.set(i);
		}
		for (int i = '0'; i <= '9'; i++) {
			safeChars.set(i);
		}
		safeChars.set('-');
		safeChars.set('_');
		safeChars.set('.');
		safeChars.set('*');
		safeChars.set(' '); 
	}

	public static final byte[] decode(byte[] urlsafe) throws DecoderException {
		byte[] returnValue = null;

		if (urlsafe == null) {
			returnValue = null;
		} else {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			for (int i = 0; i < urlsafe.length; i++) {
				int b = urlsafe[i];
				if (b == '+') {
					buffer.write(' ');
				} else if (b == '%') {
					try {
						// Both digits are read by pre-incrementing i, so the loop resumes after
						// the pair. A '%' within the last two positions reads past the array, and
						// that is reported as a DecoderException. Example: "%4A" gives u=4 and
						// l=10, so (4<<4)+10 = 74.
						int u = Character.digit((char)urlsafe[++i], 16);
						int l = Character.digit((char)urlsafe[++i], 16);
						if ((u == -1) || (l == -1)) {
							throw new DecoderException("Invalid URL encoding");
						}
						buffer.write((char)((u << 4) + l));
					} catch (ArrayIndexOutOfBoundsException e) {
						throw new DecoderException("Invalid URL encoding");
					}
				} else {
					buffer.write(b);
				}
			}
			returnValue = buffer.toByteArray();
		}
		return returnValue;
	}
}
