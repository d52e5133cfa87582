package app.support.audio;

/**
 * Thrown by an AudioRecorder when reading or starting a recording fails.
 */
public class RecordingException extends Exception
{
}
