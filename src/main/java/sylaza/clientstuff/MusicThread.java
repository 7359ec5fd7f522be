/*
 * Streams and plays the song whose address NetworkListener.music holds, on one background thread
 * that replays it until stopped. start stops any current player through kill, then launches a
 * fresh thread whose run loop calls play repeatedly. kill closes the streams, interrupts the
 * thread and sets dead, which ends both the loop and any later play call. The static fields are
 * shared by whichever thread is playing and whichever thread calls kill.
 */
package sylaza.clientstuff;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

public class MusicThread implements Runnable {
    
	public static Player mp3player=null;
    public static BufferedInputStream in=null;
    public static InputStream is=null;
    public static URLConnection openConnection=null;
	public static volatile Thread t;
	public static volatile boolean dead=true;
    
    public synchronized static void play() {
    	if(dead) return;
    	
		String song=NetworkListener.music;
    	if(song.contains("https:")==false&&song.contains("puu.sh")){
    		song=song.replace("http:","https:");
    	}
    	if(song.endsWith("/")==false){
    		song+="/";
    	}
    	try {
    		openConnection=new URL(song).openConnection();
			openConnection.addRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW32; rv:25.0) Gecko/20100101 Firefox/25.0");
			is=openConnection.getInputStream();
			in = new BufferedInputStream(is);
			mp3player = new Player(in);
			// Player.play blocks until the stream ends or the player is closed, so play returns
			// only when the song finishes or fails.
			mp3player.play();
			mp3player.close();
			in.close();
			is.close();
		} catch (MalformedURLException ex) {
			System.out.println(ex.getMessage());
			kill("MalformedURLException");
		} catch (IOException e) {
			System.out.println(e.getMessage());
			kill("IOException");
		} catch (JavaLayerException e) {
			// Unlike the other failures this does not kill, so run retries, on a new connection
			// once this one is closed.
			System.out.println(e.getMessage());
			if (mp3player != null) mp3player.close();
			try {
				in.close();
			} catch (IOException ex) {}
		} catch (NullPointerException ex){
			System.out.println(ex.getMessage());
			kill("NullPointerException");
		}
    }
    /**
     * Not synchronized, so it can run while play holds the class lock and close the player
     * mid-song, which ends that play call.
     */
    public static void kill(final String calledfrom){
    	System.out.println("Kill is being called from "+calledfrom);
    	if(mp3player!=null){
			try {
				is.close();
				in.close();
				mp3player.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
    	}
    	if(t!=null){
    		t.interrupt();
    	}
    	dead=true;
    }
    
    public static void start(){
    	System.out.println("Thread Started!");
    	// kill sets dead, so this loop runs at most once.
    	while (dead==false){ // Will wait until dead==true
	    	kill("Start");
    	}
    	dead=false;
    	t=null;
    	t=new Thread(new MusicThread());
    	t.start();
    }
 
    public void run() {
    	// muteMusic is checked only between plays. Muting takes effect when the current song ends.
    	// A thread that start has replaced stops here too.
    	while(dead==false&&Menu.muteMusic==false&&t==Thread.currentThread()){
    		play();
    	}
    }

}
