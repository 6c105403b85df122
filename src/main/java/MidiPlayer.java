/*
 * Holds one MMAPI Player for MIDI resources named by a numeric id and drives it through loading,
 * start, stop, rewind, seek, volume and close. playMidi replaces the current player and prefetches
 * the new one without starting it; startPlayback then starts it. currentMidiId blocks reloading
 * the same id until closePlayer resets it to -1. Exceptions from the media API are caught and
 * ignored, so a failure shows only as a false return or an unchanged state.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    private InputStream midiStream = null;
    private Player player;
    private VolumeControl volumeControl;
    public int currentMidiId = -1;
    public int currentLoopCount;
    
    /** 
     * 加载指定ID的midi文件并准备播放，ID与当前相同时不重新加载
     */
    public boolean playMidi(int loopCount,int midiId) {
    	// The same id returns false without touching the player, even when it is stopped;
    	// startPlayback is what resumes it.
    	if(midiId == this.currentMidiId){
    		return false;
    	}
        try {
            // The old player is stopped, released and closed before the new one is created, so at
            // most one player is held at a time.
            if (player != null && player.getState() == Player.STARTED) { // clean first
                player.stop();
                player.deallocate();
            }
            if (player != null) {
                player.close();
            }
            // Midi id 3 loads the resource /3.mid.
            midiStream = getClass().getResourceAsStream("/" + midiId + ".mid");
            player = Manager.createPlayer(midiStream, "audio/midi");
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }
            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }
            volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            this.currentMidiId = midiId;
            this.currentLoopCount = loopCount;
            midiStream = null;
            System.gc();
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    
    /** 
     * 播放当前的midi文件，不是重新播放
     */
    public void startPlayback(int loopCount) {
        if (player == null || player.getState() == Player.STARTED) {
            return;
        }
        try {
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }
            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }
            // A loop count of 0 is skipped because setLoopCount rejects it; the previous setting
            // then stays, and -1 loops forever.
            if(loopCount!=0)
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
        }
    }
    	
    
    /** 
     * 当前播放的midi文件停止播放 
     */
    public void stopPlayback() {
        try {
            if (player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
    
    
    
    /** 
     * 停止当前的midi文件，并把播放时间设为0 
     */
    public void rewindPlayback() {
        try {
            if (player == null) {
                return;
            }
            // Only a started player is rewound; a stopped one keeps its media time.
            if (player.getState() == Player.STARTED) {
            	player.stop();
                player.setMediaTime(0);
            }
        } catch (Exception e) {
        }
    }
    
    /** 
     * 设置音量，级别乘以9后生效 
     */
    public void setVolume(int vol){
    	try {
    		if(volumeControl!=null)
    			volumeControl.setLevel(vol * 9);
    	} catch(Exception e){
    		
    	}
    }
    
    /** 
     * 关闭播放器 
     */
    public void closePlayer() {
        if (player == null) {
            return;
        }
        if (player.getState() == Player.PREFETCHED) {
            player.deallocate();
        }
        if (player.getState() == Player.UNREALIZED) {
            player.deallocate();
        }
        player.close();
        player = null;
        // Resetting the id lets the next playMidi load any id, including the one just closed.
        currentMidiId = -1;
        midiStream = null;
        System.gc();
    }
    
    public void seekPlayback(long position){
    	try {
    		player.setMediaTime(position);
    	}
    	catch(Exception e){
    		System.out.println(e.getMessage());
    	}
    	return;
    }
    
    /** 
     * 返回播放器的状态 
     */
    public int getPlayerState(){
    	if(this.player == null){
    		// -1 is not one of the Player state constants, so it marks a missing player.
    		return -1;
    	}
    	return player.getState();
    }
}
