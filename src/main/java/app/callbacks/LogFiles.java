/*
 * Names the files of one log set kept in a single directory under the fixed prefix Logcat: a
 * current and a latest file, each as a plain log and as gzip. Instances are compared and hashed on
 * directory and prefix, and each accessor builds a new File on every call without touching the
 * disk.
 */
package app.callbacks;

import java.io.File;
import java.util.Objects;

public final class LogFiles
{
    private final File directory;
    private final String prefix;

    /**
     * The directory is stored as given; with a null directory the File(File, String) constructor
     * resolves each name on its own.
     */
    public LogFiles(final File directory) {
        this.directory = directory;
        this.prefix = "Logcat";
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof LogFiles) {
            final LogFiles LogFiles = (LogFiles)o;
            if (Objects.equals(this.directory, LogFiles.directory) && Objects.equals(this.prefix, LogFiles.prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null directory or prefix hashes as 0, so 31 times the directory hash is added to the
        // prefix hash.
        final int hash = Objects.hashCode(this.directory) * 31;
        return Objects.hashCode(this.prefix) + hash;
    }

    @Override
    public final String toString() {
        final Object[] values = new Object[] { this.directory, this.prefix };
        final String[] names;
        if ("a;b".length() == 0) {
            names = new String[0];
        }
        else {
            // The names a and b pair with the values by index, so the result reads
            // LogFiles[a=<directory>, b=Logcat].
            names = "a;b".split(";");
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(LogFiles.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public final File currentLogFile() {
        // With the fixed prefix this resolves to Logcat.current.log inside the directory, and the
        // other three accessors follow the same pattern.
        return new File(this.directory, this.prefix + ".current.log");
    }

    public final File currentGzFile() {
        return new File(this.directory, this.prefix + ".current.gz");
    }

    public final File latestLogFile() {
        return new File(this.directory, this.prefix + ".latest.log");
    }

    public final File latestGzFile() {
        return new File(this.directory, this.prefix + ".latest.gz");
    }
}
