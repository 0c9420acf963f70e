/*
 * Copies length bytes of arr, starting at offset, into a new array.
 */
package com.sollato.utils;

import java.util.Arrays;

public class ArrayUtils {

  public static byte[] getSubArray(byte[] arr, int offset, int length){
    return Arrays.copyOfRange(arr, offset, offset + length);
  }
}
