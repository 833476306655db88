/*
 * Keeps PNG bitmaps as files inside private app directories, one directory per domain. Each domain
 * has its own lock object, created on demand under the class monitor, and load, save and delete
 * run while holding it. copyImage takes the locks of both domains in name order, then copies the
 * image and removes the source. saveImage with a null bitmap deletes the file. getImageUri and
 * createTempPictureFile are standalone helpers for sharing files and for new camera pictures.
 */
package com.dorvano.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.callbacks.AppLog;

import com.dorvano.roots.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"Singleton"})
public abstract class ImageStore
{
	static {
		BaseApplication.getInstance();
	}

	private static final String LOG_TAG = "ImagesStore";
	private static final String FILE_PROVIDER_AUTHORITY = "com.dorvano.client.glasses.providers.fileprovider";
	private static final String IMAGES_DIRECTORY = "Images";
	private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static final String PNG_EXTENSION = ".png";
	private static final int COMPRESS_QUALITY = 100;

	// Holds one entry for each distinct domain ever requested, and entries are never removed.
	// Access goes through the synchronized getDomainLock because HashMap is not thread-safe.
	private static final Map<String, Object> domainLocks = new HashMap<>();
	public static synchronized Object getDomainLock(final String domain)
	{
		// The same domain string always gets the same Object back, so every thread synchronizing
		// on it excludes the others for that domain.
		return domainLocks.computeIfAbsent(domain, new NewObjectFunction());
	}

	public static File getImageFile(final Context context, final String name, final String domain)
	{
		// For example, domain "chatO2O" gives getDir("Images:chatO2O"), because File.pathSeparator
		// is ":" on Android. getDir creates the directory if it is missing.
		final File directory = context.getDir(IMAGES_DIRECTORY + File.pathSeparator + domain, Context.MODE_PRIVATE);

		return new File(directory, name);
	}

	public static void copyImage(final Context context,
			final String name, final String domain, final String newName, final String newDomain)
	{
		// Taking the lexicographically smaller domain's lock first means two copies in opposite
		// directions, "a" to "b" and "b" to "a", both lock "a" first and cannot deadlock. Equal
		// domains resolve to the same object, and Java monitors are reentrant.
		final Object domainLock = getDomainLock(domain.compareTo(newDomain) <= 0 ? domain : newDomain);
		final Object newDomainLock = getDomainLock(domain.compareTo(newDomain) <= 0 ? newDomain : domain);

		synchronized (domainLock) {
			synchronized (newDomainLock) {
				// These locks are already held by the enclosing blocks, so entering them again is
				// reentrant and never blocks.
				synchronized (getDomainLock(domain)) {
					synchronized (getDomainLock(newDomain)) {
						final Bitmap image = loadImage(context, name, domain);

						if (image != null) {
							// The result is a move: the image is written under the new name and
							// domain, and only then is the source deleted. A missing or
							// undecodable source leaves both sides untouched.
							saveImage(context, image, newName, newDomain);
							// Runs only when the new file exists, so the source is kept otherwise.
							if (getImageFile(context, newName + PNG_EXTENSION, newDomain).exists()) {
								saveImage(context, null, name, domain);
							}
						}
					}
				}
			}
		}
	}

	public static Uri getImageUri(@NonNull final Context context, final File file)
	{
		// FileProvider throws IllegalArgumentException if the file lies outside the paths
		// configured for this authority.
		return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
	}

	public static File createTempPictureFile(final Context context)
	{
		final String prefix = "Picture-";

		try {
			// A null suffix gives the file a ".tmp" ending. On IOException this method returns
			// null, so callers must check the result.
			return File.createTempFile(prefix, null, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		} catch (final IOException ignored) {
			final String message = "Failed to create new temporary picture file. [basename = 'null'; extension = 'null']";

			AppLog.error(LOG_TAG, message);
			return null;
		}
	}

	public static Bitmap loadImage(final Context context, final String name, final String domain)
	{
		final Object domainLock = getDomainLock(domain);
		// Callers pass bare names, and the ".png" extension is added here as it is in saveImage.
		final String fileName = name + PNG_EXTENSION;

		synchronized (domainLock) {
			final File imageFile = getImageFile(context, fileName, domain);

			if (imageFile.exists()) {
				final FileInputStream fileInputStream;

				try {
					fileInputStream = new FileInputStream(imageFile);
				} catch (final FileNotFoundException fileNotFound) {
					final String format = "Failed to open input stream for image named '%s' in domain '%s' for error '%s'.";
					final String errorText = com.syvonia.jfkit.data.Error.c(fileNotFound);
					final String message = String.format(Locale.US, format, fileName, domain, errorText);

					AppLog.error(LOG_TAG, message);
					return null;
				}

				// decodeStream returns null for data it cannot decode, so a null result covers a
				// missing, unopenable or undecodable file.
				final Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
				final String format = "Failed to close input stream for image named '%s' in domain '%s' for error '%s'.";

				// A failed close is only logged as a warning, and the decoded bitmap is still
				// returned.
				try {
					fileInputStream.close();
				} catch (final IOException ioException) {
					final String errorText = com.syvonia.jfkit.data.Error.c(ioException);
					final String message = String.format(Locale.US, format, fileName, domain, errorText);

					AppLog.warning(LOG_TAG, message);
				}
				return bitmap;
			}
			return null;
		}
	}

	public static void saveImage(final Context context, final Bitmap bitmap, final String name, final String domain)
	{
		final String format;
		final String fileName = name + PNG_EXTENSION;
		File imageFile;

		// A null bitmap means delete. A missing file counts as success, and a failed delete is
		// only logged.
		if (bitmap == null) {
			synchronized (getDomainLock(domain)) {
				imageFile = getImageFile(context, fileName, domain);

				if (imageFile.exists() && !imageFile.delete()) {
					format = "Failed to delete image named '%s' in domain '%s'.";
					final String message = String.format(Locale.US, format, fileName, domain);

					AppLog.warning(LOG_TAG, message);
				}
			}
			return;
		}

		final Object domainLock = getDomainLock(domain);
		synchronized (domainLock) {
			imageFile = getImageFile(context, fileName, domain);
			final FileOutputStream fileOutputStream;

			try {
				// Opening the stream truncates any existing file, so saving over an existing name
				// replaces it.
				fileOutputStream = new FileOutputStream(imageFile);
			} catch (final FileNotFoundException fileNotFound) {
				format = "Failed to open output stream for image named '%s' in domain '%s' for error '%s'.";
				final String errorText = com.syvonia.jfkit.data.Error.c(fileNotFound);
				final String message = String.format(Locale.US, format, fileName, domain, errorText);

				AppLog.error(LOG_TAG, message);
				return;
			}

			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(ImageStore.COMPRESS_FORMAT, COMPRESS_QUALITY, fileOutputStream);
			format = "Failed to close output stream for image named '%s' in domain '%s' for error '%s'.";
			try {
				fileOutputStream.close();
			} catch (final IOException ioException) {
				final String errorText = com.syvonia.jfkit.data.Error.c(ioException);
				final String message = String.format(Locale.US, format, fileName, domain, errorText);

				AppLog.warning(LOG_TAG, message);
			}
		}
	}
}
