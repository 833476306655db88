/*
 * Scans JPEG bytes, possibly incomplete, and counts scan-start (0xDA) and end-of-image (0xD9)
 * markers. offset and state persist between calls, so each scanImage call skips the bytes already
 * read and continues. A call returns true only when it finds a new marker. State 6 ends scanning
 * for good.
 */
package jpeg;

import support.BufferedStream;

import image.EncodedImage;

import pool.LruByteArrayPool;

import java.io.IOException;
import java.util.Objects;

import common.Checks;
import common.Closeables;

import util.Streams;

@SuppressWarnings("ALL")
public final class JpegScanDecoder {

  public final LruByteArrayPool input;
  /**
   * offset counts bytes consumed across calls; lastByte keeps the previous byte for the two-byte
   * segment length; segmentStart is where the latest counted marker's 0xFF sits.
   */
  public int offset, lastByte, segmentCount, segmentStart, previousSegmentCount, state;
  public boolean eoiSeen;

  public JpegScanDecoder(LruByteArrayPool input) {
    this.input = Objects.requireNonNull(input);
    offset = 0;
    lastByte = 0;
    segmentCount = 0;
    segmentStart = 0;
    previousSegmentCount = 0;
    state = 0;
  }

  public final boolean scanMarkers(BufferedStream input) {
    int previousSegmentCount = this.previousSegmentCount;
    try {
      int b;
      // states 0-5 walk the JPEG markers; state 6 stops the scan
      while (state != 6 && (b = input.read()) != -1) {
        offset++;
        // The byte after an end-of-image marker ends scanning, and this call returns false.
        if (eoiSeen) {
          state = 6;
          eoiSeen = false;
          return false;
        }
        switch (state) {
          // States 0 and 1 require the data to begin with 0xFF 0xD8; any other byte is terminal.
          case 0: {
            if (b == 0xff) {
              state = 1;
            } else {
              state = 6;
            }
            break;
          }
          case 1: {
            if (b == 0xd8) {
              state = 2;
            } else {
              state = 6;
            }
            break;
          }
          case 2: {
            if (b == 0xff) {
              state = 3;
            }
            break;
          }
          case 3: {
            // Repeated 0xFF bytes are fill, and 0xFF 0x00 is a stuffed data byte, so neither
            // starts a marker.
            if (b == 0xff) {
              state = 3;
            } else if (b == 0) {
              state = 2;
            } else if (b == 0xd9) {
              eoiSeen = true;
              // offset already counts the marker byte. With 0xFF at index 10 and 0xD9 at index 11,
              // offset is 12, and 12 - 2 gives 10.
              int count = offset - 2;
              if (segmentCount > 0) {
                segmentStart = count;
              }
              segmentCount += 1;
              this.previousSegmentCount = segmentCount - 1;
              state = 2;
            } else {
              if (b == 0xda) {
                int count = offset - 2;
                if (segmentCount > 0) {
                  segmentStart = count;
                }
                segmentCount += 1;
                this.previousSegmentCount = segmentCount - 1;
              }
              // Markers with no length field return to state 2; others go through states 4 and 5
              // to read a two-byte length.
              if ((b == 1) || ((b >= 0xd0) && (b <= 0xd7)) || (b == 0xd9) || (b == 0xd8)) {
                state = 2;
              } else {
                state = 4;
              }
            }
            break;
          }
          case 4: {
            state = 5;
            break;
          }
          case 5: {
            // The length counts its own two bytes. For example, 0x00 0x10 gives 16 - 2 = 14
            // payload bytes skipped, and offset advances by the same amount.
            int length = ((lastByte << 8) + b) - 2;
            Streams.skipFully(input, length);
            offset += length;
            state = 2;
            break;
          }
          default: {
            Checks.check(false);
            break;
          }
        }
        lastByte = b;
      }
    } catch (IOException e) {
      Checks.propagate(e);
    }
    // True only if scanning has not ended and this call counted at least one new marker.
    return ((state != 6) && (this.previousSegmentCount != previousSegmentCount));
  }

  public final boolean scanImage(EncodedImage image) {
    // Nothing is read once scanning has ended or the image holds no bytes beyond offset.
    if (state == 6 || image.getSize() <= offset) {
      return false;
    }
    BufferedStream bufferedInput =
        new BufferedStream(Objects.requireNonNull(image.getInputStream()), input.get(16384), input);
    try {
      // The stream starts at byte 0, so the bytes scanned earlier are skipped before scanning
      // resumes.
      Streams.skipFully(bufferedInput, offset);
      return scanMarkers(bufferedInput);
    } catch (IOException e) {
      Checks.propagate(e);
    } finally {
      Closeables.closeQuietly(bufferedInput);
    }
    return false;
  }
}
