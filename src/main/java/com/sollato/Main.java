/*
 * Command-line entry point that picks a direction from the two file extensions. A .tlk then .txt
 * pair dumps the TLK strings to a text file. A .txt then .tlk pair injects edited text into a new
 * copy of the TLK. Each step is a Translator thread that is started and then joined at once, so
 * the steps run strictly in sequence and the shared Translator state is complete before the next
 * step reads it. ReadRefs runs first on both paths because every later step relies on the header
 * and entries it loads.
 */
package com.sollato;

import com.sollato.translation.Translator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main {

  public static void main(String[] args) {
    // Fewer than two arguments, or a help flag as the first argument, prints the usage and exits
    // with status 0; only the first argument is checked for the flag.
    if (args.length < 2 || args[0].equals("-h") || args[0].equals("--help")) {
      System.out.println("Usage: \n\tjava -jar tlk2txt.jar file.tlk out.txt\n" +
              "or\n\tjava -jar tlk2txt.jar file1.txt file2.tlk\n");
      System.out.println("   In the first case the program will extract the text part\n   of 'file.tlk' into the 'out.txt' file;\n   " +
              "in the latter it will inject the text part of 'file1.txt'\n   " +
              "in the text part of 'file2.tlk', saving it in a new file\n   " +
              "called file1_generated.tlk. If the input TLK file has this\n   " +
              "same name, the program will overwrite it.\n   " +
              "The number of entries between the two files can disagree.\n\n   " +
              "In the second example, the program permits to check the\n   " +
              "translations string by string also; it will ask for the\n   " +
              "string reference. It is useful to check if the translations\n   " +
              "correspond, but unfortunately is a read only operation.");
      System.exit(0);
    }
    else {

      // Each Thread comes unstarted from a Translator factory method and is started and joined
      // before the next step begins.
      Thread r1, r2, w, r;
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

      // If the first file is a readable text file and the second one is a tlk file...
      if (args[0].endsWith(".txt") && args[1].endsWith(".tlk")) {
        // In this branch the Translator is built on the TLK path, which is the second argument;
        // the text path is passed to ReadTxt later.
        Translator t = new Translator(new File(args[1]));
        // Start getting the TLK strings...
        r1 = t.ReadRefs();
        r1.start();
        try {
          r1.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
          System.err.println("Reading operation interrupted! Exiting...");
          System.exit(-1);
        }
        System.out.println("TLK file correctly parsed, proceding to parse the TXT...");
        // Get the text for new TLK generation...
        r2 = t.ReadTxt(args[0]);
        r2.start();
        try {
          r2.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
          System.err.println("Reading operation interrupted! Exiting...");
          System.exit(-1);
        }
        // Start comparison...
        System.out.println("Would you like to compare the texts? (y/n)");
        try {
          String line = reader.readLine();
          // A missing or empty answer counts as 'n', and only a lowercase 'y' as the first
          // character starts the comparison.
          char ans = line == null || line.isEmpty() ? 'n' : line.charAt(0);
          if (ans == 'y') {
            int ent;
            System.out.println("Enter a positive integer or -1 to exit");
            // The loop ends at end of input or on any negative number, such as -1.
            while ((line = reader.readLine()) != null) {
              try {
                if ((ent = Integer.parseInt(line)) < 0)
                  break;
                t.showEntries(ent);
              } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // Non-numeric input, and numbers past the end of either entry array, are reported
                // and the loop keeps asking.
                System.err.println("No entry " + line + ", enter a positive integer or -1 to exit");
              }
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
          // A read failure on standard input ends main here, so no TLK is written.
          return;
        }
        System.out.println("TXT file correctly parsed, proceding to inject it into the TLK file...");
        // Inject the new text into the TLK...
        t.transferText();
        System.out.println("TLK structure correctly formed, proceding to write the new TLK...");
        // Save all into a new file...
        String ofname = args[0].substring(0, args[0].lastIndexOf('.'));
        ofname += "_generated.tlk";
        System.out.println("TLK structure correctly formed, proceding to write the new TLK in file "+ofname);
        w = t.WriteRefsTlk(ofname);
        w.start();
        try {
          w.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
          System.err.println("Writing operation interrupted! Exiting...");
          System.exit(-1);
        }
        System.out.println("File TLK correctly produced.\n\nHave a nice day.");
      }

      // If the start file is a tlk file and the second one is a new text file
      else if (args[0].endsWith(".tlk") && args[1].endsWith(".txt")) {
        // Here the first argument is the TLK to read and the second is the text file to create.
        Translator t = new Translator(new File(args[0]));
        // ReadReferences start
        r = t.ReadRefs();
        r.start();
        try {
          r.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
          System.err.println("Reading operation interrupted! Exiting...");
          System.exit(-1);
        }
        System.out.println("TLK file correctly parsed, proceding to write the TXT...");
        // Write the result in a new TXT file (WriteRefs from TLK)...
        w = t.WriteRefsTxt(args[1]);
        w.start();
        try {
          w.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
          System.err.println("Writing operation interrupted! Exiting...");
          System.exit(-1);
        }
        System.out.println("File TXT correctly produced.\n\nHave a nice day.");
      }
      else {
        // Any other pair of extensions ends the process with status -1.
        System.err.println("Unknown file format!");
        System.exit(-1);
      }
    }
    System.exit(0);
  }
}
