package com.rennovio.metasys.ui.component;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerResourceConnection;
import com.rennovio.metasys.ui.component.alarm.AlarmCache;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.apache.log4j.Logger;

/**
 * This class is used to play an audio clip associated to an Alarm based on its
 * priority. The audio clip location is found in SystemPreference via SystemPreferenceManager.
 * And the sound interval in seconds is found there also. If no audio hardware is found,
 * the default system beep is used instead, or if no clip can be played.
 * 
 */
public class AlarmSoundWorker extends Thread
{
	private static final Logger logger = Logger.getLogger(AlarmSoundWorker.class);

	private static final Integer AUDIO_TIMEOUT = 15; // 15 seconds worth of audio

	/**
	 * Shared by all workers. While one worker is playing a file, another worker that reaches
	 * startWorking plays nothing, not even a beep.
	 */
	private static boolean isWorking = false;
	private ClipListener clipListener = new ClipListener();
	private short evtPriority;
	private static boolean hardwareFound = false; // assume not found at first

	// This static block ensures we log at most once when no audio hardware is found
	static
	{
		// Any Throwable from the probe leaves hardwareFound false, which sends every later play to
		// the beep.
		try
		{
			int length = AudioSystem.getMixerInfo().length;
			hardwareFound = length > 0;
			if ( logger.isDebugEnabled() )
			{
				logger.debug("mixerInfoLength---->" + length);
			}
		} catch (Throwable e)
		{
			logger.debug("debug", e);
		}
		if (!hardwareFound)
		{
			logger.warn("No audio hardware was found. Using default system beep.");
		}
	}

	/**
	 * Create a separate thread for making the sound
	 */
	private AlarmSoundWorker(short priority)
	{
		super("Alarm Sound Worker");
		evtPriority = priority;
	}
	
	public static void play(short priority)
	{
		// Returns at once, because every call starts its own thread.
		new AlarmSoundWorker(priority).start();
	}

	/**
	 * Start the worker for making the sound.
	 */
	public void run() 
	{
		// The beep path never touches isWorking, so beeps from several workers can overlap.
		if (hardwareFound && !SystemPreferenceManager.getInstance().getUseDefaultSystemBeep())
		{
			String file = SystemPreferenceManager.getInstance().getAudioFileAtPriority(this.evtPriority);
        		file = file == null ? null : file.trim();
			
			if (startWorking())
			{
				try
				{
					// Play the file. If none, beep.
					if (file == null || file.length() == 0)
					{
						beep();
						return;
					}
					// Get the interval and play for that amount of time, up to but not more than the interval - 1 sec.					
					Integer maxLength = SystemPreferenceManager.getInstance().getAudioSoundInterval() - 1; // subtract a sec to give leeway
					// In some odd case that it is set to a <= zero then there is no point in going further - use timeout value.
					if (maxLength <= 0)
					{
						maxLength = AUDIO_TIMEOUT;
						logger.warn("No sound interval was set - using " + maxLength + " seconds");
					}
					if ( logger.isDebugEnabled( ) )
                    {
					    logger.debug( "Using " + maxLength + " second sound interval" );
                    }
					// convert to millis
					long millis = TimeUnit.MILLISECONDS.convert(maxLength, TimeUnit.SECONDS);
					// With an interval of 10 s the clip plays for at most 9 s, which is 9000 ms.
					// An interval of 1 s or less gives 15 s instead.
					playFile(file, millis);
				}
				finally
				{
					// Clears the flag on every exit, including the early beep return and
					// exceptions.
					stopWorking();
				}
			}
		}
		else
		{
			beep();
		}
	}

	private static synchronized boolean startWorking()
	{
		if (isWorking)
		{
			return false;
		}
		else
		{
			isWorking = true;
			return isWorking;
		}
	}
	private static synchronized void stopWorking()
	{
		isWorking = false;
	}
	
	/**
	 * Play an audio file
	 * 
	 * @param filename
	 *            Name of the audio file to play
	 */
	private void playFile(String filename, long millis)
	{
		Clip clip = null;
        	boolean isNew = false;
        	boolean playFailed = false;
        	try
		{
          		/* look in cache first */
            		clip = AlarmCache.getInstance().getClip(filename);
            		if (clip == null) // not cached
            		{
              			isNew = true;
              			if (filename != null)
              			{
               	 			// Loaded from the server under the audio folder. A failed load yields
               	 			// null and the beep below.
               	 			clip = getFileFromStream("audio/" + filename);
              			}
           		}

      			if (clip != null) // got one - play it
      			{
                		if( isNew )
                		{
                    			// add it to the cache if it is new
                    			AlarmCache.getInstance().put(filename, clip);
                		}
                		clip.addLineListener(this.clipListener);
                		// here it is important that we synchronize on the listener before playing it so we can wait fo the stop notification
		
                		synchronized (this.clipListener)
		                {
                    			clip.start();
                    			try
                    			{
                        			// Returns on the STOP notification or after millis, whichever
                        			// comes first. The finally block then stops the clip.
                        			this.clipListener.wait(millis);
                    			}
			                catch (InterruptedException ex)
		                    	{
	                        		logger.error("Audio wait interupted.", ex);
                			}
            			}
        		}
        		else
        		{
                		beep();
        		}
		}
		catch (Exception ex)
		{
            		logger.error("Could not play a sound file. Using default system beep. " + ex.getMessage());
            		playFailed = true;
		}
		finally
		{
          		if (clip != null && clip.isOpen())
                	{
                    		clip.stop();
                    		// Cached clips are reused by filename, so the clip is rewound here for
                    		// the next play to start from the beginning.
                    		clip.setFramePosition(0);
          		}
          		if (clip != null)
          		{
          			clip.removeLineListener(this.clipListener);
          		}
		}
		// beep only after the clip has been stopped
		if (playFailed)
		{
            		beep();
		}
 	}

	/**
	 * Gets an opened Clip for the provided file path. 
	 * @param filePath Path of the audio file on the server
	 * @return the opened Clip, or null if it could not be loaded
	 */
	public static Clip getFileFromStream(String filePath)
    {
    	Clip clip = null;
    	AudioInputStream audioInputStream = null;

	try
        {

            	if ( FrameworkProperties.getUnitTestMode( ) )
            	{
                	ServerResourceConnection serverResourceConnection = new ServerResourceConnection( filePath );
                	audioInputStream = AudioSystem.getAudioInputStream( serverResourceConnection.getURL() );
            	}
            	else
            	{
                	String serverAddress = FrameworkProperties.getServerAddressString();

			audioInputStream =  AudioSystem.getAudioInputStream(new URL(serverAddress + filePath));
				}

			// Non-PCM formats are not supported by the line
			audioInputStream =   getPCMConvertedAudioInputStream(audioInputStream);

			DataLine.Info info = new DataLine.Info(Clip.class, audioInputStream.getFormat());

			if (AudioSystem.isLineSupported(info))
			{
				clip = (Clip) AudioSystem.getLine(info);
				clip.open(audioInputStream);
			}
			else
			{
				logger.warn("Unsupported Clip");
			}
		}
		catch (Exception exc)
		{
			logger.error("Could not read or obtain input stream for file: " + filePath, exc);
		}
		finally
		{
			if (audioInputStream != null)
			{
				try
				{
					audioInputStream.close();
				}
				catch (IOException e)
				{
					logger.debug("debug", e);
				}
			}
		}

		return clip;
	}
   
	/**
	 * This method makes sure the incoming audio stream is in PCM format.
	 * Non-PCM files formats  will fail in AudioSystem.isLineSupported(info)
	 * @param in the audio stream to convert
	 * @return PCM format stream, or the original stream if it is already PCM or could not be converted
	 */
     
	public static AudioInputStream  getPCMConvertedAudioInputStream(AudioInputStream in) 
	{
		AudioFormat outFormat=null;
		AudioFormat inFormat = in.getFormat();
		if((inFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) || (inFormat.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED))) {
			return in;
			
		} else {
			// The target is 16-bit signed little-endian PCM at the source rate. A frame is
			// channels times 2 bytes, so stereo gives 4-byte frames.
			outFormat= new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 
				    inFormat.getSampleRate(), 
				    16, 
				    inFormat.getChannels(),
				  inFormat.getChannels() * 2,
				   inFormat.getSampleRate(), 
				    false);
		}
			try{
				return AudioSystem.getAudioInputStream(outFormat, in);
			}
			catch(Exception ue){
				logger.error("Unable to convert", ue );
			}
		
		// Input that cannot be converted comes back unchanged, and the caller's isLineSupported
		// check then decides whether it can play.
		return in;

	}   
 	
	/**
	 * Three beeps 120 ms apart. An interrupt skips the beeps that remain.
	 */
	private void beep()
	{
        	try {
      			Toolkit.getDefaultToolkit().beep();
   			Thread.sleep(120);
   			Toolkit.getDefaultToolkit().beep();
   			Thread.sleep(120);
		    	Toolkit.getDefaultToolkit().beep();
    		} catch (InterruptedException e) {
    			logger.warn("Alarm Pane Thread interrupted: " + e.getMessage());
    		}
	}
	private class ClipListener implements LineListener
	{
		@Override
        public void update(LineEvent event)
		{
			// STOP fires both when the clip ends and when it is stopped, and it wakes the worker
			// waiting in playFile.
			if (event.getType() == LineEvent.Type.STOP)
			{
				synchronized(this) { this.notifyAll(); }
			}
		}
	}
}
