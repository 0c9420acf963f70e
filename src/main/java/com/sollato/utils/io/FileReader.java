/*
 * Reads exact byte counts from a stream or a random-access file and decodes them as windows-1252
 * text.
 */
package com.sollato.utils.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class FileReader {

  // TLK strings take one byte a character
  public static final Charset TLK_CHARSET = Charset.forName("windows-1252");

  public static byte[] readBytes(InputStream is, int n) throws IOException {
    byte[] buffer = is.readNBytes(n);
    // readNBytes returns fewer than n bytes only when the stream ends, so a short array means the
    // file was cut.
    if (buffer.length < n)
      throw new EOFException("Unexpected end of file");
    return buffer;
  }

  public static String readString(InputStream is, int n) throws IOException {
    return new String(readBytes(is, n), TLK_CHARSET);
  }

  public static String readString(RandomAccessFile ranfile, int n) throws IOException {
    byte[] buffer = new byte[n];
    // readFully throws EOFException itself when fewer than n bytes remain.
    ranfile.readFully(buffer);
    return new String(buffer, TLK_CHARSET);
  }
}
