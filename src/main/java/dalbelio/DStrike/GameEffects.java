/*
 * Plays one looping sound through a Mobile Media API Player kept in a static field, so every
 * GameEffects object controls the same player. create closes the current player, builds a new one
 * from a resource stream and starts it. play, stop, setMute and close then act on that player.
 * Media and I/O errors are printed with the log prefix instead of being thrown.
 */
package dalbelio.DStrike;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameEffects {

    private static GameEffects mInstance = null;
    private static Player player;
    /*Data members*/
    private String mLogPrefix = "JB_GameEffects: ";
    private String mSoundName;
    private String mSoundType;

    public void setMute(boolean mute) {
        if ( player == null )
            return;

        // A player may not offer a volume control; when it has none, the mute request is ignored.
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        if (vc != null) {
            vc.setMute(mute);
        }
    }

    public void create(String name, String type) {
        try {
            // The previous player is closed, which stops it and releases its resources.
            if (player != null) {
                player.close();
                player = null;
            }

            InputStream is = getClass().getResourceAsStream(name);

            // type is a MIME content type, such as "audio/midi", that tells the Manager how to
            // decode the stream.
            player = Manager.createPlayer(is, type);
            if (player != null) {
                player.realize();
                // A loop count of −1 repeats the sound until it is stopped. It has to be set
                // before start, because a started player rejects it.
                player.setLoopCount(-1);
                player.start();
            }
        } catch (IOException ioe) {
            System.out.println(mLogPrefix + ioe.getMessage());
        } catch (MediaException me) {
            System.out.println(mLogPrefix + me.getMessage());
        }
    }

    public void play() {
        try {
            // create must have run first. start resumes a stopped player from the media time at
            // which it stopped.
            player.start();
        } catch (MediaException me) {
            System.out.println(mLogPrefix + me.getMessage());
        }
    }

    public void stop() {       
                
        if ( player != null )
        {
            try
            {
                player.stop();
            } catch (MediaException me)
            {
                System.out.println(mLogPrefix + me.getMessage());
            }
        }        
    }

    public void close() {
        if (player != null) {
            player.close();
        }
    }
}
