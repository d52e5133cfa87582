/*
 * Empty abstract base through which subclasses implement AudioComponent as one shared type.
 */
package app.support.audio.util;

import app.support.audio.AudioComponent;

public abstract class AudioComponentBase implements AudioComponent
{
	
}
