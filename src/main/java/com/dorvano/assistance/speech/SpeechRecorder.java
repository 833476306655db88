/*
 * Buffers incoming PCM audio from onAudioData and, on request, wraps it in a WAV header,
 * Base64-encodes it and sends it as a speech-to-text request through the expert or customer
 * network executor. While recording is off, each frame goes into a pool of timestamped chunks, so
 * once recording turns on the next frame first flushes the last second of audio into the PCM
 * stream. start() must come before stopAndTranscribe() or abort(); both refuse to run unless
 * started and recording are set. The started, recording and converting setters notify the listener
 * only when the value actually changes.
 */
package com.dorvano.assistance.speech;

import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.assistance.SpeechStateReset;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.SpeechRequest;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.HttpRequestBlock;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.dispatch.DeferredEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;


public final class SpeechRecorder extends BaseLoggable implements VideoFrameListener {
  /**
   * The recorded bytes are assumed to be 16-bit mono at 16 kHz; createWavHeader declares this
   * format, but onAudioData never checks incoming data against it.
   */
  private static final int CHANNEL_COUNT = 1;
  private static final int SAMPLE_RATE = 16000;

  public static final String ERROR_DOMAIN = "SpeechRecorder";

  public static final int ERROR_NO_AUDIO = -1;
  public static final int ERROR_MISSING_CREDENTIALS = -2;
  public static final int ERROR_INVALID_STATE = -3;
  public static final int ERROR_WAV_CONVERSION = -4;

  /**
   * How far back before the first recording frame buffered audio is kept and flushed, here 1000
   * ms.
   */
  private static final long AUDIO_LOOKBACK_MS = TimeUnit.SECONDS.toMillis(1L);

  /**
   * Collects every byte written while recording; stopAndTranscribe takes a snapshot of it and
   * clears it once the request is built, and abort clears it.
   */
  private final ByteArrayOutputStream pcmStream = new ByteArrayOutputStream();
  /**
   * Recycled AudioBuffer objects, refilled by the flush and purge loops in onAudioData, so steady
   * buffering allocates a new chunk only when none is free.
   */
  private final List<AudioBuffer> freeChunks = new ArrayList<>();
  /**
   * Chunks captured while not recording, kept in arrival order; the purge loop relies on that
   * order to stop at the first chunk still inside the lookback window.
   */
  private final List<AudioBuffer> recentChunks = new ArrayList<>();

  /**
   * Set by start() and cleared by abort(); stopAndTranscribe only clears recording and never
   * clears this flag itself.
   */
  private boolean started;
  /**
   * Raised when the request is dispatched; only setConverting changes it.
   */
  private boolean converting;

  /**
   * Read on every onAudioData call to choose between writing to pcmStream and buffering into
   * recentChunks.
   */
  private volatile boolean recording;
  private WeakReference<SpeechEvent> listener;

  /**
   * @return A non-null byte array containing the WAV header data.
   */
  public static byte[] createWavHeader(final int pcmDataSize) {
    final int sampleSizeInBits = Short.SIZE;
    // Worked numbers: 16 bits is 2 bytes per sample, so the byte rate is 2 * 16000 * 1 = 32000 and
    // the block align written below is 2.
    final int bytesPerSecond = (sampleSizeInBits / Byte.SIZE) * SAMPLE_RATE * CHANNEL_COUNT;
    // 44 bytes is a canonical PCM WAV header: 12 for the RIFF part, 24 for the fmt chunk and 8 for
    // the data chunk header. For one second of audio, a pcmDataSize of 32000 gives a RIFF size of
    // 32036.
    final ByteBuffer result = ByteBuffer.allocate(44);
    // Every multi-byte field in a WAV header is little-endian; the four-character tags are written
    // as raw bytes and are not affected by the byte order.
    result.order(ByteOrder.LITTLE_ENDIAN);
    result.put("RIFF".getBytes());
    // The riff chunk size, which is the overall size minus riff id (4 bytes) and riff size (4 bytes) themselves.
    result.putInt(pcmDataSize + 36);
    result.put("WAVE".getBytes());

    // Format chunk section.
    result.put("fmt ".getBytes());
    // The sub chunk size, which is the size of the sub chunk section, which is the rest of this section.
    result.putInt(16);
    // The linear PCM audio format.
    result.putShort((short) 1);
    // The mono audio channel count, stereo = 2 channels.
    result.putShort((short) CHANNEL_COUNT);
    // The sample rate.
    result.putInt(SAMPLE_RATE);
    // The bytes per second, or the byte rate for audio playback.
    result.putInt(bytesPerSecond);
    // The block align, which is the bits per sample multiplied by the channels divided by 8.
    result.putShort((short) (sampleSizeInBits / Byte.SIZE * CHANNEL_COUNT));
    // The sample size in bits.
    result.putShort((short) sampleSizeInBits);

    // Data chunk section.
    result.put("data".getBytes());
    // The size of the data chunk section, which is the PCM data in the case of linear PCM audio.
    result.putInt(pcmDataSize);
    // The puts above fill all 44 bytes, so the backing array is returned whole.
    final byte[] resultBytes = result.array();
    return resultBytes;
  }

  /**
   * Notifies the listener, as a SpeechController, through onRecorderReadyChanged only when the
   * value changes, so repeated calls with the same value are silent.
   */
  public void setRecording(final boolean value) {
    if (recording != value) {
      recording = value;
      final SpeechEvent speechEvent = (SpeechEvent) Utilities.p(listener);
      if (speechEvent != null) {
        ((SpeechController) speechEvent).onRecorderReadyChanged(SpeechRecorder.this, value);
      }
    }
  }

  /**
   * Like setRecording, but reports the change through onRecorderStopped.
   */
  public void setStarted(final boolean value) {
    if (started != value) {
      started = value;
      final SpeechEvent speechEvent = (SpeechEvent) Utilities.p(listener);
      if (speechEvent != null) {
        ((SpeechController) speechEvent).onRecorderStopped(SpeechRecorder.this, value);
      }
    }
  }

  /**
   * Refuses a second start. Otherwise it sets started before recording, so the listener sees
   * onRecorderStopped(true) first and onRecorderReadyChanged(true) second.
   */
  public boolean start() {
    if (started) {
      AppLog.errorTagged(SpeechRecorder.this, "Recorder already started.");
      return false;
    }
    setStarted(true);
    AppLog.infoTagged(SpeechRecorder.this, "Recorder started.");
    // Once recording is true, the next onAudioData call flushes the lookback buffer before writing
    // its own frame.
    setRecording(true);
    return true;
  }

  /**
   * Fails through the completion with ERROR_INVALID_STATE when the recorder is not started or is
   * already stopping. inputLanguage must be non-null, because its bcp47 tag is read after the
   * audio checks. Errors before dispatch call the completion and then the state reset; credential
   * errors go through the wrapped request completion.
   */
  public void stopAndTranscribe(final TranslationLanguage inputLanguage, final Blocks.Completion completion) {
    if (!started) {
      AppLog.errorTagged(SpeechRecorder.this, "Recorder already stopped.");
      completion.b(new Error(ERROR_INVALID_STATE, ERROR_DOMAIN, "Recorder already stopped.", null), false);
      return;
    }

    if (!recording) {
      AppLog.errorTagged(SpeechRecorder.this, "Recorder already stopping.");
      completion.b(new Error(ERROR_INVALID_STATE, ERROR_DOMAIN, "Recorder already stopping.", null), false);
      return;
    }

    // Clearing recording first sends later frames to the lookback buffer instead of pcmStream, so
    // the snapshot below holds only the audio written up to this point.
    setRecording(false);
    AppLog.debugTagged(SpeechRecorder.this, "Recording phase completed.");

    // Shared by the early failure paths, which run it directly, and by the cleanup block of the
    // request completion built below.
    final SpeechStateReset speechStateReset = new SpeechStateReset(1, SpeechRecorder.this);

    // Sanitize the PCM data before further processing.
    Error error = null;
    byte[] pcmData = pcmStream.toByteArray();
    {
      // An empty stream, for example a stop right after start with no frame in between, ends here
      // with ERROR_NO_AUDIO.
      if (pcmData.length == 0) {
        warnAborted("Aborting speech-to-text conversion: no audio samples have been recorded.");
        error = new Error(ERROR_NO_AUDIO, ERROR_DOMAIN, null, null);
      }
    }

    if (error != null) {
      completion.b(error, false);
      speechStateReset.run();
      return;
    }

    String wavBase64 = null;

    // Convert the PCM data into WAV and encode it as a Base64 string.
    {
      // The WAV file is the 44-byte header followed by the raw PCM, so 32000 PCM bytes give a
      // 32044-byte file.
      final int pcmLength = pcmData.length;
      final ByteArrayOutputStream wavBuffer = new ByteArrayOutputStream();
      byte[] wavData;
      try {
        final byte[] wavHeader = createWavHeader(pcmLength);
        wavBuffer.write(wavHeader); // WAV header
        wavBuffer.write(pcmData); // PCM data
        wavData = wavBuffer.toByteArray();
        wavBuffer.reset();
      } catch (final IOException exception) {
        AppLog.errorTagged(SpeechRecorder.this, "Failed to write PCM data to WAV stream. [pcmData.length = '" + pcmLength + "']");
        wavData = null;
      }

      // Null only when a write threw; the Base64 step is then skipped and ERROR_WAV_CONVERSION is
      // reported.
      if (wavData == null) {
        warnAborted("Aborting speech-to-text conversion: failed to convert audio PCM16 to WAV.");
        error = new Error(ERROR_WAV_CONVERSION, ERROR_DOMAIN, null, null);
      } else {
        // NO_WRAP keeps the Base64 text on one line; for example, 32044 WAV bytes become 4 *
        // ceil(32044 / 3) = 42728 characters.
        wavBase64 = Base64.encodeToString(wavData, Base64.NO_WRAP);
      }
    }

    if (error != null) {
      completion.b(error, false);
      speechStateReset.run();
      return;
    }

    // From here the audio lives only in speechRequest: pcmStream is cleared just below, so the
    // next recording starts empty.
    final SpeechRequest speechRequest = new SpeechRequest(wavBase64, inputLanguage.bcp47);
    error = null;

    // Reset the PCM data for further recordings.
    pcmStream.reset();
    // Raised before the credential checks, so the listener sees onRecorderRecordingEnded(true)
    // even when no request is sent.
    setConverting(true);
    // Wraps the caller's completion in two response blocks and a cleanup block holding
    // speechStateReset. Both the executor and the error branch at the end report through this
    // wrapper rather than through the raw completion.
    final Blocks.Completion speechRequestCompletion = new Blocks.Completion<>(
        new SpeechResponseBlock(0, completion), new SpeechResponseBlock(1, completion), new SpeechCleanupBlock(SpeechRecorder.this, 1, speechStateReset));
    {
      // Execute the actual conversion.
      if (PersistenceHelper.isExpertModeActive()) {
        final ExpertCoreManager expertCoreManager = ExpertCoreManager.getInstance();
        final Expert expert = expertCoreManager.getCurrentExpert();
        // Expert mode sends the expert's name and webToken as credentials; a missing one sets
        // ERROR_MISSING_CREDENTIALS and skips the request.
        if (expert == null) {
          AppLog.errorTagged(SpeechRecorder.this, "Aborting speech-to-text conversion: missing expert.");
          error = new Error(ERROR_MISSING_CREDENTIALS, ERROR_DOMAIN, "Missing expert.", null);
        } else {
          final String expertEmail = expert.name;
          if (TextUtils.isEmpty(expertEmail)) {
            AppLog.errorTagged(SpeechRecorder.this, "Aborting speech-to-text conversion: missing expert email.");
            error = new Error(ERROR_MISSING_CREDENTIALS, ERROR_DOMAIN, "Missing expert email.", null);
          } else {
            final String expertWebToken = expert.webToken;
            if (TextUtils.isEmpty(expertWebToken)) {
              AppLog.errorTagged(SpeechRecorder.this, "Aborting speech-to-text conversion: missing expert webToken.");
              error = new Error(ERROR_MISSING_CREDENTIALS, ERROR_DOMAIN, "Missing expert webToken.", null);
            } else {
              final ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) expertCoreManager.getClient();
              final Executor operationQueue = expertNetworkManager.getExecutor();
              // Reached only when every credential is present; error then stays null, so the
              // result arrives only through the wrapped completion.
              operationQueue.b(new HttpRequestBlock(expertEmail, expertWebToken, speechRequest, speechRequestCompletion, 1), new SpeechResponseBlock(1, speechRequestCompletion));
            }
          }
        }
      } else {
        // Customer mode follows the expert path, using the customer's code and webToken.
        final CustomerCoreManager customerCoreManager = CustomerCoreManager.getInstance();

        final Customer2 customer = customerCoreManager.getCustomerData();
        if (customer == null) {
          AppLog.errorTagged(SpeechRecorder.this, "Aborting speech-to-text conversion: missing customer.");
          error = new Error(ERROR_MISSING_CREDENTIALS, ERROR_DOMAIN, "Missing customer.", null);
        } else {
          final String customerCode = customer.code;
          if (TextUtils.isEmpty(customerCode)) {
            AppLog.errorTagged(SpeechRecorder.this, "Aborting speech-to-text conversion: missing customer code.");
            error = new Error(ERROR_MISSING_CREDENTIALS, ERROR_DOMAIN, "Missing customer code.", null);
          } else {
            final String customerWebToken = customer.webToken;
            if (TextUtils.isEmpty(customerWebToken)) {
              AppLog.errorTagged(SpeechRecorder.this, "Aborting speech-to-text conversion: missing customer webToken.");
              error = new Error(ERROR_MISSING_CREDENTIALS, ERROR_DOMAIN, "Missing customer webToken.", null);
            } else {
              final CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager) customerCoreManager.getClient();
              final Executor operationQueue = customerNetworkManager.getExecutor();
              operationQueue.b(new HttpRequestBlock(customerCode, customerWebToken, speechRequest, speechRequestCompletion, 0), new SpeechResponseBlock(1, speechRequestCompletion));
            }
          }
        }
      }
    }

    // Reports a credential failure through the wrapper, so it takes the same completion path as a
    // dispatched request.
    if (error != null) {
      speechRequestCompletion.b(error, false);
    }
  }

  private void warnAborted(final String message) {
    AppLog.warnTagged(SpeechRecorder.this, message);
  }

  @Override
  public void onAudioData(byte[] data, int offset, int size, int timestamp, boolean frameBoundary) {
    // One timestamp per call both stamps the buffered chunk and sets the lookback boundary.
    final long now = System.currentTimeMillis();
    // While recording, frames go straight to pcmStream; otherwise they are stored in pooled chunks
    // for the lookback window.
    if (recording) {
      // Flush the buffered chunks of the last moments before the recording started.
      if (!recentChunks.isEmpty()) {
        AudioBuffer audioBuffer;
        final Iterator<AudioBuffer> recentChunkIterator = recentChunks.iterator();
        // Worked example: a frame at 10020 ms sets the boundary to 9020, so a chunk stamped 9200
        // is written and one stamped 8800 is skipped.
        final long historyBoundary = now - AUDIO_LOOKBACK_MS;
        while (recentChunkIterator.hasNext()) {
          audioBuffer = recentChunkIterator.next();
          long audioBufferTimestamp = audioBuffer.getTimestamp();
          if (audioBufferTimestamp >= historyBoundary) {
            writePcm(audioBuffer.getData(), audioBuffer.getSize(), audioBuffer.getFlags());
          }

          // Every chunk, written or not, is removed and returned to the pool, so the recent list
          // is empty after the first recording frame.
          recentChunkIterator.remove();
          audioBuffer.reset();
          freeChunks.add(audioBuffer);
        }
      }
      // The current frame is written after the history, so the stream stays in time order.
      writePcm(data, offset, size);
      return;
    }

    // Obtain an existing chunk of a PCM data, or make a new one if there are no more cached chunks.
    AudioBuffer nextChunk = !freeChunks.isEmpty() ? freeChunks.remove(0) : null;

    // Purging runs only when the pool is empty, so older chunks can stay in recentChunks for a
    // while; the timestamp check at flush time skips them.
    if (nextChunk == null) {
      // Purge the PCM chunks from the recent list which are older than what is currently needed to be kept in memory.
      if (!recentChunks.isEmpty()) {
        final Iterator<AudioBuffer> recentChunkIterator = recentChunks.iterator();
        final long historyBoundary = now - AUDIO_LOOKBACK_MS;
        while (recentChunkIterator.hasNext()) {
          AudioBuffer audioBuffer = recentChunkIterator.next();
          long audioBufferTimestamp = audioBuffer.getTimestamp();
          if (audioBufferTimestamp < historyBoundary) {
            recentChunkIterator.remove();
            audioBuffer.reset();
            freeChunks.add(audioBuffer);
          } else {
            // Chunks are in arrival order, so once one is inside the window all later ones are
            // too.
            break;
          }
        }
      }

      // Now obtain an old buffer, now that the buffers are purged.
      nextChunk = !freeChunks.isEmpty() ? freeChunks.remove(0) : null;

      if (nextChunk == null) {
        // The pool grows only when no chunk is old enough to recycle; with 20 ms frames, for
        // example, about 50 chunks cover one second.
        nextChunk = new AudioBuffer();
      }
    }

    // update stores the frame together with now, and the chunk is appended at the tail to keep
    // arrival order.
    nextChunk.update(now, offset, size, data);
    recentChunks.add(nextChunk);
  }

  @Override public String getLogTagPrefix() {
    return ERROR_DOMAIN;
  }

  /**
   * Uses the same guards as stopAndTranscribe but only logs a refusal. On success it drops the
   * recorded PCM and clears started directly, while recentChunks are kept for the next start.
   */
  public void abort() {
    if (!started) {
      AppLog.errorTagged(SpeechRecorder.this, "Recorder already stopped.");
      return;
    }

    if (!recording) {
      AppLog.errorTagged(SpeechRecorder.this, "Recorder already stopping.");
      return;
    }

    setRecording(false);
    AppLog.debugTagged(SpeechRecorder.this, "Recording phase aborted.");

    pcmStream.reset();

    setStarted(false);
    AppLog.infoTagged(SpeechRecorder.this, "Recorder stopped.");
  }

  /**
   * @return True when the recorder has been started.
   */
  public boolean isStarted() {
    return started;
  }

  /**
   * Writes size bytes starting at offset. A failure is logged and a deferred event for this
   * recorder is posted to the main thread, and later frames are still written.
   */
  public void writePcm(final byte[] data, final int offset, final int size) {
    try {
      ((java.io.OutputStream) pcmStream).write(data, offset, size);
    } catch (final IOException exception) {
      AppLog.errorTagged(SpeechRecorder.this, "Failed to record data. [data.length = '" + data.length + "']");
      MainThreadHandlers.runOnMainThread(new DeferredEvent(15, this));
    }
  }

  public void setConverting(final boolean isConverting) {
    if (converting != isConverting) {
      converting = isConverting;
      final SpeechEvent speechEvent = (SpeechEvent) Utilities.p(listener);
      if (speechEvent != null) {
        ((SpeechController) speechEvent).onRecorderRecordingEnded(this, isConverting);
      }
    }
  }

  /**
   * Set weak reference.
   */
  public void setListener(final SpeechController listener) {
    // The listener is stored through Utilities.r and read back with Utilities.p in each setter,
    // which casts it to SpeechController.
    this.listener = Utilities.r(listener);
  }
}
