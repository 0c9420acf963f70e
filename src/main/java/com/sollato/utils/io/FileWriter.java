/*
 * Writes TLK fields: strings padded or cut to a fixed byte length, integers as little-endian
 * bytes, and string entries copied with their data offset and length overwritten.
 */
package com.sollato.utils.io;

import com.sollato.datatypes.DecNumber;
import com.sollato.datatypes.StringEntry;
import com.sollato.translation.Translator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FileWriter {

  public static void writeString(OutputStream os, String string, int length) throws IOException {
    // copyOf pads with zero bytes or truncates, so "TLK" with length 4 writes T, L, K, 0.
    os.write(Arrays.copyOf(string.getBytes(FileReader.TLK_CHARSET), length));
  }

  public static void writeBytes(OutputStream os, byte[] bytes) throws IOException {
    os.write(bytes);
  }

  public static void writeDecNumber(OutputStream os, DecNumber number) throws IOException {
    writeNumber(os, number.getValue(), number.getLength());
  }

  public static void writeInt(OutputStream os, int number) throws IOException {
    writeNumber(os, number, 4);
  }

  // The entry as it was read, with its new offset and length (V1: after the 18 data bytes, V3.0: at 28)
  public static void writeStringEntry(OutputStream os, StringEntry entry) throws IOException {
    byte[] bytes = Arrays.copyOf(entry.getData(), Translator.ENTRY_SIZE);
    // The version must equal "V1  " with two spaces; any other value puts the two fields at 28.
    int position = Translator.VERSION.equals("V1  ") ? 18 : 28;
    // The wrapped buffer shares the copied array, so the two putInt calls change the bytes written
    // next.
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(position, entry.getDoffset()).putInt(position + 4, entry.getDlength());
    os.write(bytes);
  }

  private static void writeNumber(OutputStream os, int number, int length) throws IOException {
    // write keeps only the low eight bits, so 0x0102 with length 2 writes 02 then 01.
    for (int i = 0; i < length; i++)
      os.write(number >> (8 * i));
  }
}
