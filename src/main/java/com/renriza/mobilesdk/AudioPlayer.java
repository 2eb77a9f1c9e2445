/*
 * Plays a stream of 16-bit mono PCM at 8 or 16 kHz through an Android AudioTrack in streaming
 * mode. Callers push bytes with write, which starts the track lazily and appends the bytes to a
 * MutableByteBuffer. The track's periodic notification then pulls one 640-byte chunk from that
 * buffer every 320 frames and writes it back to the track. When the buffer runs dry, the player
 * switches to prefilling and plays silence until write has buffered enough again. stop tears the
 * track down, and the next write builds a new one.
 */
package com.renriza.mobilesdk;

import android.media.AudioFormat;
import android.media.AudioManager;

public class AudioPlayer implements android.media.AudioTrack.OnPlaybackPositionUpdateListener {

	private boolean is8KRate = true;
	private int sampleRate = 8000;
       
	private MutableByteBuffer buffer = null;
	/**
	 * Frames between periodic notifications: at 8000 Hz that is one callback every 40 ms, and at
	 * 16000 Hz every 20 ms.
	 */
	private final int periodFrames = 320;
	private final int chunkSize = periodFrames*2; // chunkSize = periodFrames*2 (16-bit)
	private final int minBufferSize = 3200; //  also support for 8K and 16K
	/**
	 * Bytes that must be buffered before reading resumes after an underrun; 1920 bytes is three
	 * 640-byte chunks.
	 */
	private final int prefillThreshold = 1920;

	android.media.AudioTrack audioTrack = null;

	byte[] pcmChunk = new byte[chunkSize];
	private boolean playing= false;
	/**
	 * Set when a read finds no data and cleared by write once the threshold is reached; while it
	 * is set, the notification writes silence.
	 */
	private boolean prefilling = false;
	
	public AudioPlayer(boolean is8KRate){
		this.is8KRate = is8KRate;
		if (is8KRate){
			sampleRate = 8000;
		}
		else {
			sampleRate = 16000;
		}
				
		buffer = new MutableByteBuffer();
	}
	
	public boolean is8K(){
		return is8KRate;
	}


	
	private boolean startPlayback(){
		boolean ret = true;

		// Uses the larger of 3200 and the platform minimum: 1280 from getMinBufferSize gives 3200,
		// and 4096 gives 4096. A negative error code also falls back to 3200.
		int playBufferSize = minBufferSize;
		int minBuffer = android.media.AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		LogUtils.println("------ AudioPlayer, sampleRate="+sampleRate+", minBufferSize="+minBuffer);
		if (minBuffer<minBufferSize){
			LogUtils.println("------ AudioPlayer, change buffer size from "+minBuffer+" to "+minBufferSize);
		}
		else {
			playBufferSize = minBuffer;
		}
		
		try {
            audioTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize, android.media.AudioTrack.MODE_STREAM);	  
            audioTrack.setPlaybackPositionUpdateListener(this);
            audioTrack.setPositionNotificationPeriod(periodFrames);
            
            // Queues 1600 frames of silence (200 ms at 8 kHz) so the playback head advances and
            // the periodic notifications that deliver real data begin.
            byte[] dummy = new byte[minBufferSize];
            audioTrack.write(dummy, 0, minBufferSize);
            LogUtils.println("start audioPlayer");
            audioTrack.play();
		} catch (Exception e) {
			ret = false;
            e.printStackTrace();
            if (audioTrack!=null){
            	audioTrack.release();
            	audioTrack = null;
            }
		}
		return ret;
	}
	
	public void stop(){

		LogUtils.println("----AudioPlayer stop");
		if (playing && audioTrack!=null){
			playing = false;
			// stop audoTrack
			try {
				audioTrack.stop();			
				
			} catch (IllegalStateException e) {
				e.printStackTrace();									
			}	
			audioTrack.release();
			audioTrack	= null;
		}
	}
	
	public void write(short[] origin, byte[] data, int len){
		// start audioTrack, if needed
		if (playing==false){
			playing = startPlayback();			
		}
                    
        if (playing && data!=null){                                      
        	if (len>0){
        		buffer.write(data, 0, len);
                if (prefilling && buffer.getDataLen()>=prefillThreshold){
                	prefilling = false;
                }        		
        	}        	        	        
        }
	}
	
	
    @Override
    public void onMarkerReached(android.media.AudioTrack track) {
    	// This method is useful then you use setNotificationMarkerPosition().
		LogUtils.println("onMarkerReached time:"+System.currentTimeMillis());	
    }

    /**
     * Called when the requested number of frames has been processed during playback or becomes available for recording.
     */
    @Override
    public void onPeriodicNotification(android.media.AudioTrack track){
    	// silence is played unless a chunk was read from the buffer
    	boolean needDummyData = true;
    	
    	if (playing && track!=null){                                      
			//-- get the data from buffer
    		if (prefilling == false){
    			int res = buffer.read(pcmChunk, 0, chunkSize, true);
    			if (res<=0){
    				prefilling = true;
    				LogUtils.println("No enough data in AudioPlayer buffer, will start to prefill");
    			}
    			else {
    				needDummyData = false;
    			}
    		}
                    
            if (needDummyData){
                System.arraycopy(new byte[chunkSize], 0, pcmChunk, 0, chunkSize);         	
            }            
            // play data 
           	int ret = track.write(pcmChunk, 0, chunkSize); 
            
           	if (ret == android.media.AudioTrack.ERROR_INVALID_OPERATION){
    			LogUtils.println(" AudioTrack.ERROR_INVALID_OPER"); 
    		}
    		else if (ret == android.media.AudioTrack.ERROR_BAD_VALUE){
    			LogUtils.println( " AudioTrack.ERROR_BAD_VALUE"); 
    		}
    		else if (ret != chunkSize){
    			LogUtils.println( " AudioTrack.Others");
    		}
        }
    }
    
}
