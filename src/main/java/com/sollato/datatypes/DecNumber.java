/*
 * Wraps a small integer decoded from the start of a byte buffer by ByteConverter; a width of 4, 2
 * or 1 bytes selects the converter, and any other width throws IllegalArgumentException.
 */
package com.sollato.datatypes;

import com.sollato.utils.ByteConverter;

public class DecNumber {

  private int length;
  private int number;

  public DecNumber(byte[] buffer, int length){
    this.length = length;
    number = 0;
    if (length == 4)
      number = ByteConverter.convertInt(buffer, 0);
    else if (length == 2)
      number = ByteConverter.convertShort(buffer, 0);
    else if(length == 1)
      number = ByteConverter.convertByte(buffer, 0);
    else
      throw new IllegalArgumentException();
  }

  public int getLength(){
    return length;
  }

  public int getValue(){
    return number;
  }
}
