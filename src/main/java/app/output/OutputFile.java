/*
 * Creates one temporary file with prefix "jdoe" and the given extension as suffix in the given
 * directory, and keeps it in d. Value equality is defined over the context, directory and
 * extension only.
 */
package app.output;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import ln.f_2;

public final class OutputFile {
  public final Context context;
  public final File directory;
  public final String extension;
  public final File d;

  public OutputFile(Context context, File directory, String extension) throws IOException {
    this.context = context;
    this.directory = directory;
    this.extension = extension;
    // createTempFile throws IOException when the file cannot be created, and uses ".tmp" when the
    // extension is null.
    this.d = File.createTempFile("jdoe", extension, this.directory);
    // Marks the file for deletion on exit when the directory matches the cache directory
    String dirPath = this.directory.getAbsolutePath();
    String cachePath = this.context.getCacheDir().getAbsolutePath();
    if (f_2.k(dirPath, cachePath)) {
      this.d.deleteOnExit();
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof OutputFile)) return false;
    OutputFile that = (OutputFile) other;
    // d is left out of equals, hashCode and toString, so two instances with different temp files
    // compare equal.
    if (!Objects.equals(this.context, that.context)) return false;
    if (!Objects.equals(this.directory, that.directory)) return false;
    if (!Objects.equals(this.extension, that.extension)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A null extension hashes as 0, consistent with equals().
    int result = this.context.hashCode();
    result = 31 * result + this.directory.hashCode();
    result = 31 * result + Objects.hashCode(this.extension);
    return result;
  }

  @Override
  public String toString() {
    return "OutputFile(context=" + this.context + ", directory=" + this.directory + ", extension=" + this.extension + ")";
  }
}
