/*
 * Reads unsigned little-endian values from a byte buffer, building each wider value from two
 * narrower ones.
 */
package com.sollato.utils;

public class ByteConverter {

  // TLK numbers are little-endian
  public static int convertInt(byte[] buffer, int offset){
    // Bytes 01 02 03 04 give 0x04030201; a last byte of 0x80 or more gives a negative int.
    return convertShort(buffer, offset) | convertShort(buffer, offset + 2) << 16;
  }

  public static int convertShort(byte[] buffer, int offset){
    return convertByte(buffer, offset) | convertByte(buffer, offset + 1) << 8;
  }

  public static int convertByte(byte[] buffer, int offset){
    return buffer[offset] & 0xFF;
  }
}
