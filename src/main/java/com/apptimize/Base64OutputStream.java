package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link Base64OutputStream} writes to another
 * <tt>OutputStream</tt>, given in the constructor, and
 * encodes/decodes to/from Base64 notation on the fly.
 *
 * @see Base64Codec
 */
public class Base64OutputStream extends FilterOutputStream {

    private boolean encode, breakLines;
    private int bufferLength;
    private byte[] buffer;
    private int position;
    private int lineLength;
    private boolean passThrough;
    private int options;
    private byte[] decodabet;

    /**
     * Constructs a {@link Base64OutputStream}.
     * Option bit 1 selects encoding (otherwise decoding), option bit 8
     * breaks the encoded output into lines.
     *
     * @param out destination output stream, to receive the output from 
     *            the encoding/decoding
     * @param options options
     */
    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        this.bufferLength = encode ? 3 : 4;
        this.buffer = new byte[bufferLength];
        this.position = 0;
        this.lineLength = 0;
        this.passThrough = false;
        this.outBuffer = new byte[4]; // Scratch used in a few places
        this.options = options;
        decodabet = Base64Codec.getDecodeTable(options);
    } // end constructor

    /**
     * Writes the byte to the output stream after
     * converting to/from Base64 notation.
     * When encoding, bytes are buffered three
     * at a time before the output stream actually
     * gets a write() call.
     * When decoding, bytes are buffered four
     * at a time.
     * 
     * @param theByte the byte to write
     */
    @Override
    public void write(int theByte)
            throws IOException {
        // Encoding suspended?
        if (passThrough) {
            this.out.write(theByte);
            return;
        } // end if: supsended

        // Encode?
        if (encode) {
            buffer[position++] = (byte) theByte;
            if (position >= bufferLength) // Enough to encode.
            {
                this.out.write(Base64Codec.encodeBlock(outBuffer, buffer, bufferLength, options));

                lineLength += 4;
                if (breakLines && lineLength >= 76) {
                    this.out.write(10);
                    lineLength = 0;
                } // end if: end of line

                position = 0;
            } // end if: enough to output
        } // end if: encoding

        // Else, Decoding
        else {
            // Meaningful Base64 character? Table values above WHITE_SPACE are data, WHITE_SPACE is skipped.
            if (decodabet[theByte & 0x7f] > Base64Codec.WHITE_SPACE) {
                buffer[position++] = (byte) theByte;
                if (position >= bufferLength) // Enough to output.
                {
                    int len = Base64Codec.decodeBlock(buffer, 0, outBuffer, 0, options);
                    out.write(outBuffer, 0, len);

                    position = 0;
                } // end if: enough to output
            } // end if: meaningful base64 character
            else if (decodabet[theByte & 0x7f] != Base64Codec.WHITE_SPACE) {
                throw new IOException(messages[1]);
            } // end else: not skippable either
        } // end else: decoding
    } // end write

    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var> 
     * bytes are written.
     * 
     * @param theBytes array from which to read bytes
     * @param off      offset for array
     * @param len      max number of bytes to read into array
     */
    @Override
    public void write(byte[] theBytes, int off, int len)
            throws IOException {
        // Encoding suspended?
        if (passThrough) {
            this.out.write(theBytes, off, len);
            return;
        } // end if: supsended

        for (int i = 0; i < len; i++) {
            write(theBytes[off + i]);
        } // end for: each byte written

    } // end write

    /**
     * Writes out any buffered bytes without closing the stream.
     * @throws IOException if there's an error.
     */
    public void flushBuffer() throws IOException {
        if (position > 0) {
            if (encode) {
                out.write(Base64Codec.encodeBlock(outBuffer, buffer, position, options));
                position = 0;
            } // end if: encoding
            else {
                throw new IOException(messages[0]);
            } // end else: decoding
        } // end if: buffer partially full

    }

    /**
     * Flushes pending bytes and closes the stream.
     */
    @Override
    public void close() throws IOException {
        // 1. Ensure that pending characters are written
        try {
            flushBuffer();
        } finally {
            // 2. Actually close the stream
            // Base class both flushes and closes.
            super.close();
        }

        buffer = null;
        out = null;
    } // end close

    private byte[] outBuffer;

    private static final String[] messages;
    static {
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 113;
                    break;
                }
                chars[pos] ^= key;
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }
} // end class Base64OutputStream
