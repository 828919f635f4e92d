/*
 * Decodes audio from a file at requested positions using MediaExtractor and MediaCodec. openSource
 * selects the first audio track, keeps its format and starts a decoder. decodeAt seeks, unless the
 * target is less than a second ahead of the last output, then feeds the codec in decodeFrame until
 * one output buffer comes back. State kept between calls decides whether a seek flushes the codec
 * or rebuilds it: lastOutputUs, the end-of-stream flags, hasQueuedInput and pendingInputs.
 * releaseCodec resets all of it. decodeAt fails until createDecoder has set a codec.
 */
package com.yixia.videoeditor.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * this class is used to work with the natvie code<br>
 */

public class AndroidMediaCodecAudioReader {

  private static final String TAG = "AndroidMediaCodecAudioReader";

  private static final boolean DEBUG = false;

  /**
   * Result codes that decodeAt returns to its caller.
   */
  private static final int RESULT_OK = 0;

  private static final int RESULT_EOF = 1;

  private static final int RESULT_ERROR = 2;

  private static final int STATE_IDLE = 0;

  private static final int STATE_READY = 1;

  private static final int STATE_DECODING = 2;

  private static final int STATE_DONE = 3;

  private static final int MIN_SEEK_INTERVAL_US = 100000;

  private int sampleRate;

  private int channelCount;

  private String sourcePath;

  private MediaExtractor extractor = null;

  private MediaFormat format = null;

  /**
   * -1 until selectAudioTrack finds an audio track, and reset to -1 by releaseExtractor.
   */
  private int trackIndex = -1;

  private boolean inputEmpty = true;

  private MediaCodec.BufferInfo bufferInfo = null;

  private MediaCodec codec = null;

  private boolean codecStarted = false;

  private ByteBuffer[] inputBuffers = null;

  private ByteBuffer[] outputBuffers = null;

  private Object frameLock = new Object();

  /**
   * While this is false, decodeFrame waits on frameLock after dequeuing an output buffer, in 30 s
   * waits, until another thread sets it and notifies.
   */
  private boolean frameReady = true;

  private boolean sampleReady = false;

  /**
   * Presentation time of the last output buffer. Long.MIN_VALUE means nothing has come out since
   * the last reset, which forces a seek.
   */
  private long lastOutputUs = Long.MIN_VALUE;

  private long lastSeekUs = Long.MIN_VALUE;

  /**
   * Whether input has been queued since the codec started or was last flushed, so flush is only
   * called when there is something to discard.
   */
  private boolean hasQueuedInput = false;

  /**
   * These flags persist between calls. Once either is set, seekAndDecode rebuilds the decoder
   * instead of flushing it.
   */
  private boolean inputEos = false;

  private boolean outputEos = false;

  /**
   * Inputs queued minus outputs taken. It sets how long decodeFrame waits for output.
   */
  private int pendingInputs = 0;

  public AndroidMediaCodecAudioReader(int sampleRate, int channelCount, String source) {
    this.sampleRate = sampleRate;
    this.channelCount = channelCount;
    this.sourcePath = source;

    bufferInfo = new MediaCodec.BufferInfo();
    // The data source is not set here; openSource sets it on this extractor.
    extractor = new MediaExtractor();
  }

  private boolean openSource(String path) {
    try {
      extractor.setDataSource(path);
      inputEmpty = true;

      // On failure the extractor is released and set to null.
      if (!selectAudioTrack()) {
        Log.d(TAG, "mcsrc select video track failed");
        releaseExtractor();
        return false;
      }
    } catch (IOException e) {
      e.printStackTrace();
      releaseExtractor();
      return false;
    }

    // This format configures every decoder built later, including the ones rebuilt by
    // seekAndDecode.
    format = extractor.getTrackFormat(trackIndex);
    // API level 16 (Jelly Bean) only
    if (Build.VERSION.SDK_INT == 16) {
      format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
    }
    if (createDecoder(format.getString(MediaFormat.KEY_MIME)) == false) {
      Log.d(TAG, "mcsrc decoder start failed!");
      releaseExtractor();
      return false;
    }

    return true;
  }

  private int seekAndDecode(long timeUs) {
    // Despite its name, this is true when no seek is needed. Example: last output 2,000,000 and
    // target 2,500,000 means decoding just continues forward. A target of 4,000,000 or 1,500,000
    // seeks instead.
    boolean needSeek =
        (lastOutputUs != Long.MIN_VALUE && timeUs > lastOutputUs
            && timeUs - lastOutputUs < 1000 * 1000);

    if (!needSeek) {
      try {
        // The extractor moves to the next sync sample at or after timeUs. decodeFrame then returns
        // whichever frame comes next, without checking it against timeUs.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);

        if (!inputEos && !outputEos) {
          if (hasQueuedInput) {
            // Flushing throws away input and output the codec still holds from before the seek, so
            // the next output comes from the new position.
            codec.flush();
            hasQueuedInput = false;
            pendingInputs = 0;
          }
        } else {
          // After end of stream the decoder is rebuilt rather than flushed. releaseCodec also
          // clears the end-of-stream flags and lastOutputUs.
          releaseCodec();
          if (!createDecoder(format.getString(MediaFormat.KEY_MIME))) {
            return RESULT_ERROR;
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "mcsrc " + e.getMessage());
        e.printStackTrace();
        return RESULT_ERROR;
      }
    }

    return decodeFrame(timeUs);
  }

  private boolean createDecoder(String mime) {
    try {
      codec = MediaCodec.createDecoderByType(mime);
      // The decoder is configured from the track format with no surface, no crypto and decoder
      // flags.
      codec.configure(format, null, null, 0);
      codec.start();
      codecStarted = true;

      // Buffer arrays are cached here and indexed by the indices that dequeue calls return.
      // INFO_OUTPUT_BUFFERS_CHANGED refreshes the output array.
      inputBuffers = codec.getInputBuffers();
      outputBuffers = codec.getOutputBuffers();
    } catch (Exception e) {
      Log.e(TAG, "mcsrc " + e.getMessage());
      e.printStackTrace();
      releaseCodec();
      return false;
    }

    return true;
  }

  private int decodeFrame(long timeUs) {
    int countRetry = 0;
    // Local copies drive the loop, and the fields are updated alongside them so later calls see
    // the same end-of-stream state.
    boolean inputEOS = inputEos;
    boolean outputEOS = outputEos;
    try {
      // Example: 8 input buffers allow 2 pending inputs, and 12 allow 4.
      int maxPendingInputs = Math.max(inputBuffers.length / 3, 2);
      while (!outputEOS) {
        if (!inputEOS) {
          int inputBufIndex = codec.dequeueInputBuffer(4000);
          if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = inputBuffers[inputBufIndex];
            int sampleSize = extractor.readSampleData(inputBuf, 0);
            // A negative size means the extractor has no more samples, so an empty buffer flagged
            // end-of-stream is queued instead.
            if (sampleSize < 0) {
              codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              inputEOS = true;
              inputEos = true;
            } else {
              long presentationTimeUs = extractor.getSampleTime();
              codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
              hasQueuedInput = true;
              ++pendingInputs;
              extractor.advance();
              inputEmpty = false;
            }
          } else {
            // A missing input buffer falls through so output is drained and the retry limit counts it.
          }
        }

        int outputBufIndex =
            codec.dequeueOutputBuffer(bufferInfo, (pendingInputs > maxPendingInputs || inputEOS) ? 4000 : 0);
        if (outputBufIndex >= 0) {
          if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputEOS = true;
            outputEos = true;
          }

          if (!frameReady) {
            synchronized (frameLock) {
              while (!frameReady) {
                try {
                  Log.d(TAG, "mcsrc decode thread wait");
                  frameLock.wait(30000);
                  if (!frameReady) {
                    Log.e(TAG, "mcsrc Frame wait timed out!");
                  }
                } catch (InterruptedException e) {
                  Log.e(TAG, "mcsrc " + e.getMessage());
                  e.printStackTrace();
                  return RESULT_ERROR;
                }
              }
            }
          }
          // This time is what the next seekAndDecode measures the seek distance against.
          lastOutputUs = bufferInfo.presentationTimeUs;
          pendingInputs--;

          Log.d(TAG, "mcsrc audio buffer capacity: " + outputBuffers[outputBufIndex].capacity()
              + "\naudio buffer size:" + bufferInfo.size);

          // Hands the buffer back to the codec without rendering it.
          codec.releaseOutputBuffer(outputBufIndex, false);
          return RESULT_OK;
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
          outputBuffers = codec.getOutputBuffers();
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          // The new output format is read but not kept.
          codec.getOutputFormat();
        } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

        } else {
          Log.e(TAG, "mcsrc Unexpected result from decoder.dequeueOutputBuffer: " + outputBufIndex);
          return RESULT_ERROR;
        }

        // Every pass that ends without an output buffer counts here. The 51st such pass returns
        // RESULT_EOF.
        countRetry++;
        if (countRetry > 50) {// give up after 50 attempts without an output frame
          Log.e(TAG, "mcsrc We have tried two many times and can't decode a frame!");
          return RESULT_EOF;
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "mcsrc " + e.getMessage());
      e.printStackTrace();
      // After any exception the codec is released and its state reset, so decodeAt returns
      // RESULT_ERROR until a new codec is created.
      releaseCodec();
      return RESULT_ERROR;
    }

    return RESULT_EOF;
  }

  private boolean selectAudioTrack() {
    int count = extractor.getTrackCount();
    for (int i = 0; i < count; i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("audio/")) {
        trackIndex = i;
        // Selecting the track limits readSampleData to this track's samples. Only the first audio
        // track is used.
        extractor.selectTrack(trackIndex);
        return true;
      }
    }

    return false;
  }

  private boolean isCodecReady() {
    return (codec != null);
  }

  /**
   * Decodes the audio frame at the given position.
   *
   * @param pos position in microseconds
   * @return result code
   */
  public int decodeAt(long pos) {
    if (!isCodecReady()) {
      return RESULT_ERROR;
    }

    int result = RESULT_OK;
    // Negative positions are clamped to 0.
    pos = Math.max(pos, 0L);
    // Decoding is skipped only when pos equals both lastSeekUs and lastOutputUs.
    if (!(pos == lastSeekUs && lastSeekUs == lastOutputUs)) {
      result = seekAndDecode(pos);
    }

    if (result == RESULT_OK) {
      sampleReady = true;
    }

    return result;
  }

  native private void notifyAudioSamples(int byte_idx, int byte_count, int flags, int pts);

  /**
   * Also clears the track index and format that depend on the extractor.
   */
  void releaseExtractor() {
    if (extractor != null) {
      extractor.release();
      extractor = null;
      trackIndex = -1;
      format = null;
      inputEmpty = true;
    }
  }

  void releaseCodec() {
    if (codec != null) {
      if (codecStarted) {
        try {
          // Input that is still queued is flushed before stop. A failure in stop is logged, and
          // the codec is still released.
          if (hasQueuedInput) {
            codec.flush();
            hasQueuedInput = false;
          }
          codec.stop();
        } catch (Exception e) {
          Log.e(TAG, "mcsrc " + e.getMessage());
          e.printStackTrace();
        }
        codecStarted = false;

        inputBuffers = null;
      }
      codec.release();
      codec = null;
    }
    // These are reset even when there was no codec, so the next decode starts with a seek and no
    // end-of-stream state.
    lastOutputUs = Long.MIN_VALUE;
    lastSeekUs = Long.MIN_VALUE;
    inputEos = false;
    outputEos = false;
    pendingInputs = 0;
  }

}
