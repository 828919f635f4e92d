/*
 * Decodes the video track of one media file with MediaCodec into a SurfaceTexture-backed surface
 * and reports each result to native code. openSource starts this thread. Its run method opens the
 * file, builds the DecodeOutputSurface and decoder, then runs a Looper. VideoReaderHandler turns
 * messages into calls to renderFrameAt, preparePlayback, renderNextFrame and setupDecoder on that
 * thread. Seeking and decoding share lastDecodedPtsUs, lastRenderedPtsUs, the EOS flags and the
 * pending-frame count, and releaseCodec resets them whenever the decoder is torn down. Results use
 * RESULT_OK 0, RESULT_EOF 1 and RESULT_ERROR 2.
 */
package com.yixia.videoeditor.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The extractor, decoder, GL context and Looper are all created on this thread, and
 * VideoReaderHandler invokes the decode methods on that same looper thread.
 */
public class AndroidMediaCodecVideoReader extends Thread{

    private static final String TAG = "AndroidMediaCodecVideoReader";
    private String dataSourcePath;
    private static final boolean DEBUG = true;
    private MediaExtractor extractor = null;
    private MediaFormat format = null;
    private int videoTrackIndex = -1;
    private int videoWidth;
    private int videoHeight;
    private String mimeType;
    private long durationUs = 0;
    private boolean readyToRead = true;

    private DecodeOutputSurface outputSurface = null;
    private MediaCodec.BufferInfo bufferInfo = null;
    private MediaCodec codec = null;
    private boolean codecStarted = false;
    private ByteBuffer[] inputBuffers = null;

    private static final int RESULT_OK = 0;
    private static final int RESULT_EOF = 1;
    private static final int RESULT_ERROR = 2;

    private static final int MSG_SEEK = 0;
    private static final int MSG_PREPARE = 1;
    private static final int MSG_NEXT_FRAME = 2;
    private static final int MSG_SETUP_DECODER = 3;
    private static final int MSG_INVALID = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    /**
     * A 100 ms window: a target this close to the last rendered frame needs no decode, and while
     * seeking, frames up to this far before the target are already rendered.
     */
    private static final int SEEK_TOLERANCE_US = 100000;
    int readerId;
    int streamId;
    private Object pauseLock = new Object();
    boolean decodeEnabled = true;
    /**
     * Long.MIN_VALUE means nothing has been decoded since the codec was last released, which
     * forces the next seekAndDecode to seek.
     */
    private long lastDecodedPtsUs = Long.MIN_VALUE;
    /**
     * Package-visible so the handler can pass it to notifyVideoFrame; Long.MIN_VALUE until a frame
     * has been latched into the texture.
     */
    long lastRenderedPtsUs = Long.MIN_VALUE;
    /**
     * Set by preparePlayback after it has rendered the start frame, so the next renderNextFrame
     * returns OK for that frame instead of decoding another.
     */
    private boolean playbackPrepared = false;
    /**
     * True once a sample has been queued since the last flush; it decides whether a seek must
     * flush the codec.
     */
    private boolean hasPendingInput = false;
    private boolean inputEos = false;
    private boolean outputEos = false;
    /**
     * Samples queued minus output buffers received; above the threshold in decodeFrame, output
     * dequeues block instead of polling.
     */
    private int pendingInputFrames = 0;
    private VideoReaderHandler handler;
    private Looper looper;
    private int decodeRetries = 0;
    private boolean started = true;
    /**
     * Volatile because openSource spins on it from the caller's thread until run has created the
     * handler.
     */
    private volatile boolean threadReady = false;

    private static native void prePareDecode();

    /**
     * Only allocates the BufferInfo and extractor; the file is opened later, on the reader thread,
     * by run.
     */
    public AndroidMediaCodecVideoReader(int readerId, int streamId) {
    	this.readerId = readerId;
		this.streamId = streamId;
    	bufferInfo = new MediaCodec.BufferInfo();
    	extractor = new MediaExtractor();
    }

    /**
     * Uses the track format and outputSurface's Surface, so openFile and setupDecoder must already
     * have set both. The cached input buffers are what decodeFrame indexes into. On any exception
     * the partial codec is released, which also resets decode state, and the method returns false.
     */
    private boolean createDecoder(String mime) {
    	try {
			codec = MediaCodec.createDecoderByType(mime);
	    	codec.configure(format, outputSurface.getSurface(), null, 0);
	    	codec.start();
	    	codecStarted = true;
	    	inputBuffers = codec.getInputBuffers();
	    	Log.d(TAG,"mcsrc input buffer size:" + inputBuffers.length);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "mcsrc " + e.getMessage());
			e.printStackTrace();
			releaseCodec();
			return false;
		}
    }
    
    /**
     * Seeks only when nothing has been decoded, the target is at or behind the last decoded PTS,
     * or it lies at least SEEK_TOLERANCE_US ahead; otherwise decoding just continues forward from
     * the current position.
     */
    private int seekAndDecode(long targetPtsUs) {
    	// We might be at the beginning or target PTS is less than the last PTS.
    	// Need to rewind and drop frames to catch up.
    	boolean needSeek = (lastDecodedPtsUs == Long.MIN_VALUE || targetPtsUs <= lastDecodedPtsUs ||
    			targetPtsUs - lastDecodedPtsUs >= SEEK_TOLERANCE_US);
    	    	
       	// Example: last decoded 1,000,000 and target 1,050,000 differ by 50,000 < 100,000, so no
       	// seek happens and decodeFrame renders the next frame at or after 950,000.
       	if (needSeek) {
       		try {
       			// SEEK_TO_PREVIOUS_SYNC lands on the key frame at or before the target, and
       			// decodeFrame then decodes forward from it, dropping frames that are too early.
       			extractor.seekTo(targetPtsUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        		if (DEBUG) 
		    		Log.d(TAG, "mcsrc Seek to :" + targetPtsUs);

	        	// releaseCodec also clears inputEos and outputEos; without that, decodeFrame's
	        	// loop would be skipped and it would return EOF at once.
	        	if (inputEos || outputEos) {
	        		// decoder hit end of stream, we need to recreate a new decoder.
	        		releaseCodec();
	        		if (!createDecoder(format.getString(MediaFormat.KEY_MIME))) {
	        			return RESULT_ERROR;
	        		}
	        		if (DEBUG) 
			    		Log.d(TAG, "mcsrc Decoder has been recreated.");
	        	} else if (hasPendingInput) {
	        		// There are pending input samples to be decoded.
	        		// Flush the decoder to reset its internal status, and then resume decoding
	        		codec.flush();
	        		hasPendingInput = false;
	        		// The flush discarded the queued samples, so the count restarts at zero to
	        		// keep decodeFrame's blocking threshold accurate.
	        		pendingInputFrames = 0;
	        		if (DEBUG) 
			    		Log.d(TAG, "mcsrc Video decoder has been flushed.");
	        	}
	        
       		} catch (Exception e) {
       			Log.e(TAG, "mcsrc " + e.getMessage());
       			e.printStackTrace();
       			return RESULT_ERROR;
       		}
        }
       	
       	return decodeFrame(targetPtsUs);
    }

    /**
     * Feeds samples and drains output until one buffer is rendered and latched (RESULT_OK). It
     * returns RESULT_EOF when output EOS arrives or 51 passes in a row yield no output buffer, and
     * RESULT_ERROR when the codec fails. A targetPtsUs of Long.MIN_VALUE renders the very next
     * non-empty frame.
     */
    private int decodeFrame(long targetPtsUs) {
    	try {
	    	// MediaCodec dequeue timeouts are in microseconds, so this is 4 ms.
	    	final int TIMEOUT = 4000;
	    	// Example: 8 input buffers give max(8/3, 2) = 2, and 12 give 4.
	    	int maxPendingFrames = Math.max(inputBuffers.length / 3, 2);
	    	int attempts = 0;
			
	        // Feed input and drain output until a frame is rendered or the stream ends
	        while (!outputEos) {	        	
	            if (!inputEos) {
	            	int inputBufIndex = codec.dequeueInputBuffer(TIMEOUT);
	            	if (inputBufIndex < 0) {
	            		if (DEBUG) Log.d(TAG, "mcsrc Input buffer not available");
	            		// Falls through to the output drain below on this pass.
	            	} else {
	                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
	                int chunkSize = extractor.readSampleData(inputBuf, 0);
	                
	                if (chunkSize < 0) {
	                    // Send an empty frame with the end of stream flag.
	                	codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	                    inputEos = true;
	                    if(DEBUG) Log.d(TAG, "mcsrc Send input EOS");
	                } else { 
	                    long presentationTimeUs = extractor.getSampleTime();
	                    codec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
	                    if (DEBUG) 
	                    	Log.d(TAG, "mcsrc Submitted frame to decoder input buffer " + inputBufIndex + ", size=" + chunkSize);

	                    // Marks that a later seek must flush the codec before feeding it new
	                    // positions.
	                    hasPendingInput = true;
	                    pendingInputFrames ++;

	                    // The extractor only moves on after a sample is queued, so a pass with no
	                    // free input buffer reads the same sample next time.
	                    extractor.advance();
	                    readyToRead = false;
	                }
	            	}
	            }

	            // Wait for output only when enough frames are buffered or input EOS has been sent;
	            // otherwise poll without blocking.
	            boolean timeout = pendingInputFrames > maxPendingFrames || inputEos;
	            Log.d(TAG, "mcsrc pending frame count:" + String.valueOf(pendingInputFrames));
	            attempts ++;
	            int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeout?TIMEOUT:0);
		        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
		            if (DEBUG) Log.d(TAG, "mcsrc No output from decoder available");
		        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		            if (DEBUG) Log.d(TAG, "mcsrc Decoder output buffers changed");
		        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		            if (DEBUG) Log.d(TAG, "mcsrc Decoder output format changed: " +
		                    codec.getOutputFormat());
		        } else if (decoderStatus < 0) {
		            Log.e(TAG, "mcsrc Unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
		            return RESULT_ERROR;
		        } else {
		            if (DEBUG) Log.d(TAG, "mcsrc Surface decoder given buffer " + 
		                    decoderStatus + " (size=" + bufferInfo.size + ")  (pts=" + bufferInfo.presentationTimeUs + ") ");

		            // The ByteBuffers are null references, but we still get a nonzero
		            // size for the decoded data.
		            boolean doRender = false;
		            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		                if (DEBUG) Log.d(TAG, "mcsrc Output EOS");
		                outputEos = true;
		            }

		            // Recorded for every output buffer, rendered or not, so seekAndDecode can tell
		            // how far the decoder has got.
		            lastDecodedPtsUs = bufferInfo.presentationTimeUs;
		            pendingInputFrames--;
		            if (DEBUG) Log.d(TAG, "mcsrc Pending input frame count decreased: " + pendingInputFrames);

		            // As soon as we call releaseOutputBuffer, the buffer will be forwarded
		            // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
		            // that the texture will be available before the call returns, so we
		            // need to wait for the onFrameAvailable callback to fire.
		            if (targetPtsUs == Long.MIN_VALUE) {
		            	doRender = bufferInfo.size != 0;
		            } else {
		            	// Example: a target of 2,000,000 drops earlier frames and renders the
		            	// first non-empty frame at or after 1,900,000.
		            	doRender = bufferInfo.size != 0 && lastDecodedPtsUs >= targetPtsUs - SEEK_TOLERANCE_US;
		            }

		            // With doRender false the buffer is returned without drawing, so awaitFrame is
		            // not called for it.
		            codec.releaseOutputBuffer(decoderStatus, doRender);
		            if (doRender) {
		                if (DEBUG) Log.d(TAG, "mcsrc Rendering decoded frame to surface texture.");
		                boolean result = outputSurface.awaitFrame();
		                if (result) {
		                	// Only a latched frame updates lastRenderedPtsUs, which renderFrameAt
		                	// and preparePlayback compare targets against.
		                	lastRenderedPtsUs = bufferInfo.presentationTimeUs;
		                	if (DEBUG) Log.d(TAG, "mcsrc Surface texture updated, pts=" + lastRenderedPtsUs);
		                    return RESULT_OK;
		                } else {
		                	Log.e(TAG, "mcsrc Render decoded frame to surface texture failed!");
		                    return RESULT_ERROR;
		                }
		            }
		            // A real output buffer resets the stall counter, so only consecutive passes
		            // without one count toward the limit.
		            attempts = 0;
		        }
	            if (attempts > 50) {
	            	Log.e(TAG, "mcsrc We have tried two many times and can't decode a frame!");
	            	return RESULT_EOF;
	            }
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "mcsrc " + e.getMessage());
			e.printStackTrace();
			// Releasing the codec makes hasCodec false, so later renderFrameAt calls return an
			// error and renderNextFrame returns EOF.
			releaseCodec();
			return RESULT_ERROR;
    	}
        // Reached when the loop ends on output EOS, or when it is entered with outputEos already
        // set.
        return RESULT_EOF;
    }

    /**
     * Opens dataSourcePath, selects the first video track, reads its size, MIME and duration, then
     * builds the surface and decoder through setupDecoder. It returns false, after releasing the
     * extractor, when the file can't be opened or has no video track.
     */
    private boolean openFile() {
    	Log.e(TAG, "mcsrc openFile thread id:" + Thread.currentThread().getId());

    		try {
    			extractor.setDataSource(dataSourcePath);
    			readyToRead = true;
				if (!selectVideoTrack()) {
					Log.d(TAG, "mcsrc select video track failed");
					releaseExtractor();
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
    			releaseExtractor();
    			return false;
			}
        format = extractor.getTrackFormat(videoTrackIndex);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        }
    	// durationUs bounds renderFrameAt: targets at or beyond it return EOF.
    	durationUs = format.getLong("durationUs");
    	videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
    	videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
    	mimeType =  format.getString(MediaFormat.KEY_MIME);
    	Log.d(TAG,"mcsrc Selected video track " + videoTrackIndex + ", (" + mimeType + "): " + format + ", duration(us): " + durationUs);
        setupDecoder();
    	
        return true;
    }

    /**
     * Builds the output surface on the calling thread, which makes its EGL context current there;
     * awaitFrame's updateTexImage needs that same thread. The texture id and size are reported to
     * native code before the decoder is started. A failure in either step releases the extractor.
     */
    final boolean setupDecoder() {
    	
    	Log.d(TAG, "mcsrc setup decoder thread id:" + Thread.currentThread().getId());
		try {
			outputSurface = new DecodeOutputSurface(videoWidth, videoHeight);
		} catch (Exception e) {
			Log.e(TAG, "mcsrc " + e.getMessage());
			e.printStackTrace();
			releaseExtractor();
			return false;
		}
		notifyVideoInfo(readerId,streamId, outputSurface.getTextureId(), videoWidth, videoHeight);

    	if (!createDecoder(mimeType)) {
    		if (DEBUG) Log.d(TAG, "mcsrc decoder start failed!");
			releaseExtractor();
			return false;
    	}

    	return true;
    }

    private boolean hasCodec() {
    	return codec != null;
    }
    /**
     * Takes the first track whose MIME starts with video/ and selects only that track, so
     * readSampleData returns samples from it alone.
     */
    private boolean selectVideoTrack() {
        boolean gotVideoTrack = false;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                videoTrackIndex = i;
                extractor.selectTrack(i);
                gotVideoTrack = true;
                break;
            }
        }
        return gotVideoTrack;
    }
    
    /**
     * The handler passes 0 as the fourth argument for seek results and 1 for next-frame results.
     */
    final native void notifyVideoFrame(int readerId, int streamId, long lastRenderedPtsUs, int i, int result);
    private native void notifyVideoInfo(int readerId, int streamId, int textureId, int videoWidth2, int videoHeight2);

    /**
     * Negative targets clamp to 0, and targets at or past the duration return EOF. A target within
     * 100 ms of the last rendered frame returns OK and keeps the current texture: with 500,000
     * rendered, a target of 580,000 returns at once, while 700,000 goes to seekAndDecode.
     */
    public int renderFrameAt(long targetPtsUs) {
    	if (!hasCodec()) {
    		return RESULT_ERROR;
    	}
    	
    	targetPtsUs = Math.max(targetPtsUs, 0);
    	
    	if (targetPtsUs >= durationUs) {
    		return RESULT_EOF;
    	}
    	
    	// no seek if target PTS is within the tolerance of the last rendered PTS.
    	boolean noSeek = lastRenderedPtsUs != Long.MIN_VALUE && Math.abs(targetPtsUs - lastRenderedPtsUs) <= SEEK_TOLERANCE_US;
    	if (noSeek) {
    		return RESULT_OK;
     	}
    	
    	return seekAndDecode(targetPtsUs);
    }
    
    /**
     * Runs this object's run method on a separately created Thread instead of starting this Thread
     * object itself.
     */
    public void startReader(){
    	started = true;
    	Thread thread = new Thread(this);
    	thread.start();
    }
    
    /**
     * handler is assigned only inside run, so this must come after openSource has returned.
     */
    public void sendMessage(int what, int arg1){
    	if(DEBUG)
    		Log.d(TAG,"mcsrc sendMessage");
    	Message msg = new Message();
    	msg.what = what;
    	msg.arg1 = arg1;
    	handler.sendMessage(msg);
    }
    
    /**
     * Copies the SurfaceTexture transform for the latest latched frame and leaves mtx untouched
     * before the surface exists.
     */
    public void getTextureTransform(float []mtx) {
    	if (outputSurface != null){
    		outputSurface.getTransformMatrix(mtx);
    	}
    }
    
	/**
	 * Starts this thread and spins until run has tried to open the file and created the handler;
	 * it returns true without checking openFile's result.
	 */
	public boolean openSource(String sourcePath) {
		this.dataSourcePath = sourcePath;
		start();
		while(!threadReady){
			
		}
		Log.e(TAG, "mcsrc thread start");
		return true;
	}

	/**
	 * Decodes and renders the next frame in stream order, except on the first call after
	 * preparePlayback, which returns OK for the frame already rendered and clears the flag.
	 * Returning EOF when there is no codec stops the handler's play loop.
	 */
	public int renderNextFrame() {
		if (!hasCodec())
			return RESULT_EOF;
		if (!playbackPrepared) {
			int ret = decodeFrame(Long.MIN_VALUE);
			if (ret != RESULT_OK)
				return ret;
		} else {
			playbackPrepared = false;
		}
		return RESULT_OK;
	}
	
	/**
	 * When the last decoded and the last rendered PTS both equal the target, nothing is decoded;
	 * otherwise it seeks and renders there. On success playbackPrepared lets the next
	 * renderNextFrame reuse that frame.
	 */
	public int preparePlayback(long targetPtsUs)
    {
		Log.e(TAG, "mcsrc preparePlayback at:" + targetPtsUs);
		if (!hasCodec()) {
			return RESULT_ERROR;
		}
		targetPtsUs = Math.max(targetPtsUs, 0);
		// We are at the desired position already.
		if (targetPtsUs == lastRenderedPtsUs &&
			lastRenderedPtsUs == lastDecodedPtsUs) {
			playbackPrepared = true;
		} else {
			int ret = seekAndDecode(targetPtsUs);
			if (ret != RESULT_OK)
				return ret;
			playbackPrepared = true;
		}
		
		return RESULT_OK;
    }
	
    /**
     * Clearing decodeEnabled makes the handler's play loop stop after its current frame.
     */
    public void pauseDecoding() {
    	Log.e(TAG, "mcsrc pauseDecoing");
    	synchronized (pauseLock) {
    		decodeEnabled = false;
    		if(DEBUG )
    			Log.d(TAG,"mcsrc pauseDecoing");
    	}
    }
    
    public void resumeDecoding() {
    	Log.e(TAG, "mcsrc ToDecode thread id:" + Thread.currentThread().getId());
    	synchronized (pauseLock) {
    		decodeEnabled = true;
    		pauseLock.notifyAll();
 	   }
    }
    
    /**
     * Besides releasing the extractor, resets the track index, format and duration. The extractor
     * is only created in the constructor, so this object cannot open a file again.
     */
    void releaseExtractor() {
    	if (extractor != null) {
    		extractor.release();
    		extractor = null;
    		videoTrackIndex = -1;
    		format = null;
    		durationUs = Long.MIN_VALUE;
    		readyToRead = true;
    	}
    }
    
    /**
     * Stops and releases any codec, then always resets the position and EOS state, so the next
     * decode after recreation starts with a seek. Errors from flush or stop are only logged, so
     * release still runs.
     */
    void releaseCodec() {
    	if (codec != null) {
    		if (codecStarted) {    			
	    		try {
	    			// Flush the pending input data if there is any
	    			if (hasPendingInput) {
	    				codec.flush();
	    				hasPendingInput = false;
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
    	lastDecodedPtsUs = Long.MIN_VALUE;
    	lastRenderedPtsUs = Long.MIN_VALUE;
    	playbackPrepared = false;
    	inputEos = false;
    	outputEos = false;
    	pendingInputFrames = 0;
    }
    
    
    /**
     * Looper.quit ends Looper.loop in run, letting the thread finish, and drops any messages still
     * queued.
     */
    public void quitLooper() {
    	if(looper != null) {
    		looper.quit();
    		
    		looper = null;
    	}
    }
    
	/**
	 * Runtime failures while opening are only logged, so the Looper and handler are set up either
	 * way.
	 */
	@Override
	public void run() {
		try {
			openFile();
		} catch (RuntimeException e) {
			Log.e(TAG, "mcsrc " + e.getMessage());
			e.printStackTrace();
		}
		Looper.prepare();
        Log.e(TAG, "mcsrc decode thread id:" + Thread.currentThread().getId());
        looper = Looper.myLooper();
        handler = new VideoReaderHandler(AndroidMediaCodecVideoReader.this, looper);
		// Set only after handler is assigned, so a caller leaving openSource's spin finds a usable
		// handler.
		threadReady = true;
        Looper.loop();
	}

}
