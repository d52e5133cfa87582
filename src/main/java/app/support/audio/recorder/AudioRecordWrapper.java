/*
 * Adapts the platform AudioRecord to the AudioRecorder contract. The constructor builds one
 * AudioRecord from the given format and buffer size, and getBufferSize returns the stored size.
 * Every other method forwards straight to that AudioRecord. Callers follow its lifecycle: start
 * recording, read, stop, then release, after which the recorder must not be used again.
 */
package app.support.audio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

public final class AudioRecordWrapper extends AudioRecorder
{
	private final AudioRecord audioRecord;
	private final AudioFormat format;
	private final int bufferSize;
	
	/**
	 * Package-private, so only code in this package can create a wrapper.
	 */
	AudioRecordWrapper(
		AudioFormat format,
		int bufferSize
	) {
		this.format = format;
		this.bufferSize = bufferSize;
		this.audioRecord = (
			new AudioRecord.Builder()
				.setAudioFormat(this.format)
				.setBufferSizeInBytes(this.bufferSize)
				.build()
		);
	}
	
	@Override
	public final int getAudioSessionId() {
		return (this.audioRecord.getAudioSessionId());
	}
	
	@Override
	public final int getBufferSize() {
		return (this.bufferSize);
	}
	
	@Override
	public final int getRecordingState() {
		return (this.audioRecord.getRecordingState());
	}
	
	@Override
	public final int getState() {
		return (this.audioRecord.getState());
	}
	
	@Override
	public final int read(
		byte[] buffer, int offsetInBytes, int sizeInBytes
	) {
		return (
			this.audioRecord.read(buffer, offsetInBytes, sizeInBytes)
		);
	}
	
	@Override
	public final void release() {
		this.audioRecord.release();
	}
	
	@Override
	public final void startRecording() {
		this.audioRecord.startRecording();
	}
	
	@Override
	public final void stop() {
		this.audioRecord.stop();
	}
}
