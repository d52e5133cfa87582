/*
 * Defines the operations callers use on a recorder: state and session queries, reads into a byte
 * buffer, and start, stop and release. Only read and startRecording declare RecordingException.
 */
package app.support.audio.recorder;

import app.support.audio.RecordingException;

public abstract class AudioRecorder
{
	public abstract int getAudioSessionId();
	
	public abstract int getBufferSize();
	
	public abstract int getRecordingState();
	
	public abstract int getState();	
	
	public abstract int read(
		byte[] buffer, int offsetInBytes, int sizeInBytes
	)
		throws RecordingException;
		
	public abstract void release();
	
	public abstract void startRecording()
		throws RecordingException;
		
	public abstract void stop();
}
