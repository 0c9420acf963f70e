/*
 * Holds the first end bytes of a buffer; Translator keeps the version-dependent header bytes here
 * so it can write them back unchanged.
 */
package com.sollato.datatypes;

import com.sollato.utils.ArrayUtils;

public class GenericContainer {

  private byte[] content;

  public GenericContainer(byte[] arr, int end){
    content = ArrayUtils.getSubArray(arr, 0, end);
  }

  public byte[] getData(){
    return content;
  }
}
