/*
 * Models one TLK string table entry: its raw bytes, the offset and length of its text in the data
 * area, and the text itself. Parsing reads the static Translator.VERSION and ENTRY_SIZE, so the
 * header must be read before any entry is built.
 */
package com.sollato.datatypes;

import com.sollato.translation.Translator;
import com.sollato.utils.ArrayUtils;
import com.sollato.utils.ByteConverter;
import com.sollato.utils.io.FileReader;

import java.io.IOException;
import java.io.RandomAccessFile;

public class StringEntry {

  private byte[] data;
  private int doffset;
  private int dlength;
  private int endoffset;
  private String string = "";

  // Not meant to be used
  private StringEntry(){};

  public StringEntry(byte[] buffer) throws Exception{
    endoffset = read(buffer, 0);
  }

  /**
   * For V1 the offset and length sit at bytes 18 and 22 of a 26-byte entry; for V3.0 they sit at
   * 28 and 32 of a 40-byte entry. Any other version leaves the fields unset. The method returns
   * the offset just past this entry.
   */
  public int read(byte[] buffer, int offset) throws Exception{

    if(Translator.VERSION.equals("V1  ")) {
      data = ArrayUtils.getSubArray(buffer, offset, 18);
      doffset = ByteConverter.convertInt(buffer, offset + 18);
      dlength = ByteConverter.convertInt(buffer, offset + 22);
    }
    else if(Translator.VERSION.equals("V3.0")) {
      data = ArrayUtils.getSubArray(buffer, offset, 40);
      doffset = ByteConverter.convertInt(buffer, offset + 28);
      dlength = ByteConverter.convertInt(buffer, offset + 32);
    }
    return (offset + Translator.ENTRY_SIZE);
  }

  /**
   * Stores a new data offset and sets dlength to the string's char count, which it returns for
   * summing: the strings "abc" and then "hello" get offsets 0 and 3.
   */
  public int update(int newoffset){
    doffset = newoffset;
    dlength = string.length();
    return dlength;
  }

  public void readString(RandomAccessFile ranfile, int baseoffset) throws IOException {
    // Read the character from the file applying the offset;
    ranfile.seek(baseoffset+doffset);
    string = FileReader.readString(ranfile, dlength);
  }

  public byte[] getData(){
    return data;
  }

  public String getString(){
    return string;
  }

  public int getDoffset(){
    return doffset;
  }

  public int getDlength(){
    return dlength;
  }

  public void setString(String string){
    this.string = string;
  }
}
