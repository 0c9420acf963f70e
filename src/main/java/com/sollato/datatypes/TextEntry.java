/*
 * Holds one translated string and its char length; update stores an output offset and returns that
 * length.
 */
package com.sollato.datatypes;

public class TextEntry {

  private int doffset;
  private int dlength;
  private String string = "";

  // Not meant to be used
  private TextEntry(){};

  public TextEntry(String text) throws Exception{
    string = text;
    dlength = text.length();
  }

  public int update(int newoffset){
    doffset = newoffset;
    return dlength;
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
}
