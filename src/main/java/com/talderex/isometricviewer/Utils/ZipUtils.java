/*
 * Zips a folder into a file on the background pool and extracts zip streams or files into a
 * folder. zipInBackground calls start, then queues zipFolderTo as a FutureTask on
 * BackgroundExecutor. zipFolderTo walks the tree through addDirToZip and addFileToZip calling each
 * other, writes one entry per file, optionally deletes the source, and then calls end. Extraction
 * replaces the destination folder and rejects entries whose canonical path leaves it.
 */
package com.talderex.isometricviewer.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
  /**
   * This one buffer size serves both the zipping and the extraction copy loops.
   */
  private static final int BUFFER_SIZE = 16834;
  final static String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  static SecureRandom random = new SecureRandom();

  private static void addFileToZip(String path, String srcFile, ZipOutputStream zip)
    throws Exception {
    File folder = new File(srcFile);
    if (folder.isDirectory()) {
      // A directory reached here recurses with the same path, and addDirToZip appends the
      // directory's own name.
      addDirToZip(path, srcFile, zip);
    } else {
      byte[] buf = new byte[BUFFER_SIZE];
      try (FileInputStream in = new FileInputStream(srcFile)) {
        zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
        int len;
        // The copy stops at end of stream, when read returns -1; with a non-empty buffer it never
        // returns 0.
        while ((len = in.read(buf)) > 0) {
          zip.write(buf, 0, len);
        }
      }
    }
  }

  private static void addDirToZip(String path, String srcFolder, ZipOutputStream zip)
    throws Exception {
    File folder = new File(srcFolder);
    if (folder.isDirectory()) {
      String[] fileList = folder.list();
      if (fileList != null)
        for (String fileName : fileList) {
          // At the top level the path becomes empty, so source/a.txt is stored as "/a.txt" and
          // source/sub/b.txt as "/sub/b.txt". Directories get no entries of their own.
          if (path.equals("/")) {
            addFileToZip("", srcFolder + "/" + fileName, zip);
          } else {
            addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
          }
        }
    } else {
      // A plain file passed in as the folder is added directly under path.
      addFileToZip(path, srcFolder, zip);
    }
  }

  public static void deleteRecursively(File file) {
    if (file.isDirectory()) {
      // listFiles returns null on an I/O error; the delete below is still attempted. Its result is
      // ignored.
      File[] files = file.listFiles();
      if (files != null) for (File f : files) {
        deleteRecursively(f);
      }
    }
    file.delete();
  }

  // zips entire folder
  private static Boolean zipFolderTo(String dest, String source, final boolean deleteAfter, final ZipCallback callback)
    throws Exception {
    try {
      // The streams close in reverse order, so the zip's central directory is written before the
      // file is closed.
      try (FileOutputStream fileOut = new FileOutputStream(dest); ZipOutputStream out = new ZipOutputStream(fileOut)) {
        addDirToZip("/", source, out);
        out.flush();
      }
      // The source is deleted only after the archive streams are closed, and kept if zipping fails.
      if (deleteAfter) {
        deleteRecursively(new File(source));
      }
    } finally {
      // end runs after a failure as well, so a caller waiting for it is not left waiting; the
      // exception itself stays inside the FutureTask.
      if (callback != null) {
        callback.end();
      }
    }
    return true;
  }

  public static String randomString(int len) {
    StringBuilder sb = new StringBuilder(len);

    for (int i = 0; i < len; i++) {
      // Each character is uniform over 62 symbols, so a length of 8 gives 62^8 possible strings.
      sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
    }

    return sb.toString();
  }

  public static void unzip(InputStream in, String dest) throws IOException {
    try (ZipInputStream zipIn = new ZipInputStream(in)) {
      ZipUtils.extractEntries(zipIn, dest);
    }
  }

  public static void unzipFile(String src, String dest) throws IOException {
    try (FileInputStream fis = new FileInputStream(src); ZipInputStream zipIn = new ZipInputStream(fis)) {
      ZipUtils.extractEntries(zipIn, dest);
    }
  }

  private static void extractEntries(ZipInputStream zipIn, String dest) throws IOException {
    File destDir = new File(dest);
    if (destDir.exists()) {
      // Any existing destination is removed entirely, so extraction never merges with old
      // contents.
      deleteRecursively(destDir);
    }
    destDir.mkdir();
    // The trailing separator stops a sibling such as "dest2" from passing the prefix check below.
    String destPath = destDir.getCanonicalPath() + File.separator;
    ZipEntry entry = zipIn.getNextEntry();
    // iterates over entries in the zip file
    while (entry != null) {
      // Canonicalizing the path resolves ".." segments, so the check below catches entries that
      // climb out of the folder.
      File file = new File(dest, entry.getName());
      // reject entries that would be written outside the destination folder
      if (!file.getCanonicalPath().startsWith(destPath)) {
        throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
      }
      // A name ending in "/" marks a directory entry in the zip format.
      if (!entry.getName().endsWith("/")) {
        // if the entry is a file, extracts it
        File parent = file.getParentFile();
        if (parent != null) {
          parent.mkdirs();
        }
        extractFile(zipIn, file);
      } else {
        // if the entry is a directory, make the directory
        file.mkdirs();
      }
      zipIn.closeEntry();
      entry = zipIn.getNextEntry();
    }
  }

  private static void extractFile(ZipInputStream zipIn, File file) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      byte[] bytesIn = new byte[BUFFER_SIZE];
      int read;
      // A return of -1 marks the end of the current entry, not of the whole stream.
      while ((read = zipIn.read(bytesIn, 0, BUFFER_SIZE)) != -1) {
        out.write(bytesIn, 0, read);
      }
    }
  }

  public static void zipInBackground(final String sourceFolder, final String destFile, final boolean deleteAfter, final ZipCallback callback) {
    if (callback != null) {
      // start runs on the calling thread before queueing; if BackgroundExecutor drops the task,
      // end is never called.
      callback.start();
    }
    FutureTask<Boolean> asyncZip = new FutureTask<>(() -> zipFolderTo(destFile, sourceFolder, deleteAfter, callback));
    BackgroundExecutor.submit(asyncZip);
  }

  /**
   * start is called on the caller's thread, and end on the pool thread once zipping finishes or
   * fails.
   */
  public interface ZipCallback {

    void end();

    void start();

  }
}
