package app.support.audio;

/**
 * Common type of the audio support classes; declares no members.
 */
public interface AudioComponent
{
}
