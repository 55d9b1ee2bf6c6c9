/*
 * Bridges a native codec library with Android drawing, audio and a multicast socket, all through
 * static state. For video, startVideoDecoder starts the native decoder and a thread that calls
 * vdecProcess until stopped. Meanwhile parseVideoPkg sorts each received packet by its type field,
 * collecting video fragments into one frame for vdecPacket and passing audio payloads to
 * adecWrite. getBitmap hands out one shared bitmap sized to the image, and updateBitmap or
 * drawBitmap scales it onto the surface, so setSurfaceView and setRect must be called first. Once
 * video runs, startAudioDecoder starts threads that play decoded audio, encode the microphone and
 * send encoded blocks; stopDecoder ends every loop.
 */
package com.ixdavo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obvibex.New.util.ByteAndInt;

import java.net.DatagramPacket;
import java.net.MulticastSocket;

public class av {
	public static int AV_MPEG4 = 1;
	public static int AV_ULAW = 50;
	public static SurfaceView av_view = null;
	/**
	 * Set by drawBitmap for the length of a draw; getBitmap returns null while it is set, so the
	 * bitmap isn't recycled or resized mid-draw.
	 */
	private static boolean inDrawMode = false;
	private static Handler event = null;
	public static Bitmap bitmap = null;
	private static SurfaceHolder holder = null;
	private static Rect rect;
	
	/**
	 * The one run flag for the video thread and all three audio threads; each loop re-reads it,
	 * hence volatile.
	 */
	private static volatile boolean isStartedVideo = false;
	private static int imageWidth = 0;
	private static int imageHeight = 0;
	private static float w_scale = 0;
	private static float h_scale = 0;
	private static Matrix matrix = null;

	/**
	 * Template for every outgoing audio packet, filled by initAudioCmdBuffer and sent whole, all
	 * 1024 bytes, through sdp.
	 */
	private static byte[] audioCmdBuffer = new byte[1024];
	private static DatagramPacket sdp = null;
	private static MulticastSocket multicastSocket = null;
	/**
	 * Index of the video frame being collected in videoBuffer; recvVideoDataSizeCount is how many
	 * of its bytes have arrived so far.
	 */
	private static int currentVideoFrameIndex = 0;
	private static int recvVideoDataSizeCount = 0;
	private static byte[] videoBuffer = new byte[1024 * 100];
	
	/**
	 * Caps an incoming audio payload at 64 bytes; parseVideoPkg drops larger ones.
	 */
	private static int audioLength = 64;
	private static byte[] audioBuffer = new byte[audioLength];
	
	/**
	 * Returns null during a draw; otherwise it reuses the shared bitmap and rebuilds it only when
	 * the image size changes, keeping the scale that maps image pixels onto rect.
	 */
	public Bitmap getBitmap(int cols, int rows) {
		Bitmap bm = null;
		
		if(inDrawMode ) {
			return bm;
		}

		if ( imageWidth != cols || imageHeight != rows ) {
			imageWidth = cols;
			imageHeight = rows;
			
			if ( bitmap != null ) {
				bitmap.recycle();
				bitmap = null;
			}
			
			// For example, a rect 640 wide and an image 320 wide give w_scale 2.0, so each image
			// pixel covers two surface pixels.
			w_scale = (float) (rect.right - rect.left) / imageWidth;
			h_scale = (float) (rect.bottom - rect.top) / imageHeight;
			System.out.println("scale: " + w_scale + " " + h_scale);
		}
		
		if ( bitmap == null ) {
			bitmap = Bitmap.createBitmap(imageWidth,imageHeight, Bitmap.Config.RGB_565 );
			bitmap.eraseColor(Color.BLACK);
		}
		
		// A new matrix on every call; drawBitmap uses whichever one the latest call left.
		matrix = new Matrix();
		matrix.setScale(w_scale, h_scale);
		bm = bitmap;
		return bm;
	}

	/**
	 * A failed lock or draw is skipped and its error printed; a locked canvas is always posted.
	 */
	public static void drawBitmap(Bitmap bitmap) {
		Canvas canvas = null;
		try {
			inDrawMode = true;
			
			canvas = holder.lockCanvas(rect);
			canvas.drawBitmap(bitmap, matrix, null);
		} catch(Exception x) {
			x.printStackTrace();
		} finally {
			try {
				if(canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			} catch(Exception x) {
				x.printStackTrace();
			}
			inDrawMode = false;
		}
	}


	private static Context mContext = null;

	public String updateBitmap() {
		drawBitmap(bitmap);
		return "ok";
	}

	static {
		// Loads the native libraries behind every native method below when the class is first
		// used.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("av");
	}

	// Builds the outgoing audio packet header from a received packet
	private static void  initAudioCmdBuffer(byte[] buf) {
		// buf must hold at least 512 bytes, which become the header of every outgoing packet.
		System.arraycopy(buf, 0, audioCmdBuffer, 0, 512);
		
		audioCmdBuffer[7] = 1;
		audioCmdBuffer[8] = 8;
		// Type 1 at 0x3d is the value parseVideoPkg treats as audio.
		System.arraycopy(ByteAndInt.short2ByteArray((short)1, 0), 0, audioCmdBuffer, 0x3d, 2);
		System.arraycopy(ByteAndInt.int2ByteArray(64, 0), 0, audioCmdBuffer, 0x41, 4);
		System.arraycopy(ByteAndInt.short2ByteArray((short)1, 0), 0, audioCmdBuffer, 0x45, 2);
		System.arraycopy(ByteAndInt.short2ByteArray((short)1, 0), 0, audioCmdBuffer, 0x47, 2);
		// 64 at 0x49, the size field parseVideoPkg reads, matches the 64-byte payload SendAudio
		// writes at 0x4d.
		System.arraycopy(ByteAndInt.short2ByteArray((short)64, 0), 0, audioCmdBuffer, 0x49, 2);
		System.arraycopy(ByteAndInt.short2ByteArray((short)1200, 0), 0, audioCmdBuffer, 0x4b, 2);
	}

	public static void startVideoDecoder() {
		// Repeated calls while running do nothing; the flag is set before the thread starts so its
		// loop doesn't exit at once.
		if(isStartedVideo == false) {
			isStartedVideo = true;

			vdecStart(AV_MPEG4);

			Thread v = new StartVideo();
			v.start();
			System.out.println("==== Video decoder has started ====");
		}
	}

	public static void stopDecoder() {
		// Only clears the flag; each worker thread leaves its loop once its current native or
		// audio call returns, then releases its own resources.
		isStartedVideo = false;
	}
	
	// Packet type at offset 0x3d: 1 is audio, 2 to 5 are video fragments
	public static void  parseVideoPkg(byte[] receiveBytes) {
		// The payload starts at 0x4d, so a shorter packet has no complete header.
		if(receiveBytes == null || receiveBytes.length < 0x4d) {
			return;
		}
		int netModePkg = 0;
		byte[] u16netMode = new byte[2];
		System.arraycopy(receiveBytes, 0x3d, u16netMode, 0, 2);
		netModePkg = ByteAndInt.byteArray2Int(u16netMode, 0);
		int indexSize = 2;
		byte[] u16curIndex = new byte[indexSize];
        byte[] u16VideoFrameSize = new byte[2];
        int curFrame = 0;
        int videoFrameSize = 0;

        switch(netModePkg) {
        case 1:
            byte[] u16AudioFrameSize = new byte[2];
            System.arraycopy(receiveBytes, 0x49, u16AudioFrameSize, 0, u16AudioFrameSize.length);
            int audioFrameSize = ByteAndInt.byteArray2Int(u16AudioFrameSize, 0);
            // A size of 80, for example, exceeds the 64-byte buffer and the packet is dropped, as
            // is one claiming more bytes than it holds.
            if(audioFrameSize < 0 || audioFrameSize > audioBuffer.length
                    || audioFrameSize > receiveBytes.length - 0x4d) {
                break;
            }
            System.arraycopy(receiveBytes, 0x4d, audioBuffer, 0, audioFrameSize);
            adecWrite(audioBuffer, audioFrameSize);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            System.arraycopy(receiveBytes, 0x3f, u16curIndex, 0, u16curIndex.length);
            curFrame = ByteAndInt.byteArray2Int(u16curIndex, 0);
            // A new frame index means the previous frame is complete
            if(curFrame != currentVideoFrameIndex) {
            	// For example, fragments of 1000, 1000 and 500 bytes for frame 7 add up to 2500;
            	// the first fragment of frame 8 hands those 2500 bytes on and restarts the count,
            	// so a frame is only passed on when a later index arrives.
            	vdecPacket(videoBuffer, recvVideoDataSizeCount);
                currentVideoFrameIndex = curFrame;
                recvVideoDataSizeCount = 0x00;
            } 

            System.arraycopy(receiveBytes, 0x49, u16VideoFrameSize, 0, u16VideoFrameSize.length);
            videoFrameSize = ByteAndInt.byteArray2Int(u16VideoFrameSize, 0);
            // A fragment that would overrun the 100 KiB buffer is dropped, while the rest of its
            // frame still collects.
            if(videoFrameSize < 0 || videoFrameSize > receiveBytes.length - 0x4d
                    || videoFrameSize > videoBuffer.length - recvVideoDataSizeCount) {
                break;
            }
            
            System.arraycopy(receiveBytes, 0x4d, videoBuffer, recvVideoDataSizeCount, videoFrameSize);
            recvVideoDataSizeCount += videoFrameSize;
            break;
        default:
            break;
		}
	}

	public static void  startAudioDecoder(byte[] receiveBytes, MulticastSocket ms, DatagramPacket datagramPacket) {
		// Does nothing unless the video decoder is running.
		if(isStartedVideo) {
			multicastSocket = ms;
			// The sender's own packet to the same address: the caller still sends its commands
			// through datagramPacket.
			sdp = new DatagramPacket(audioCmdBuffer, audioCmdBuffer.length, datagramPacket.getSocketAddress());

			Thread p = new PlayAudio();
			p.start();

			Thread r = new RecAudio();
			r.start();

			// The constructor builds the header from receiveBytes on this thread, before any
			// sending starts.
			Thread s = new SendAudio(receiveBytes);
			s.start();
		}
	}

	public static void setSurfaceView(SurfaceView view, Context context) {
		av_view = view;
		holder = av_view.getHolder();
		mContext = context; 
	}

	public static void setRect(Rect r) {
		rect = r;
	}

	private static class StartVideo extends Thread {
		public void run() {
			while(isStartedVideo) {
				vdecProcess();
			}
			// Runs once the loop ends: it stops the native decoder, then paints the bitmap black
			// so the surface keeps no stale frame.
			vdecStop();
			if(bitmap != null) {
				bitmap.eraseColor(Color.BLACK);
			    drawBitmap(bitmap);
			}
			System.out.println("==== Video decoder has stopped ====");
		}
	}

	private static class PlayAudio extends Thread {
		public void run() {
			// 256 samples at 8000 Hz is 32 ms of audio per read.
			short[] buffer = new short[256];
			int bufferInUse= 256;

			int minBufferSize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

			// The buffer is ten times the minimum the platform reports for 8 kHz mono 16-bit.
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
							8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							minBufferSize * 10,
							AudioTrack.MODE_STREAM);

			audioTrack.setStereoVolume(1.0f, 1.0f);

			audioTrack.play();

			adecStart(AV_ULAW);
			System.out.println("==== Audio player has started ====");
			while(isStartedVideo) {
				// readSize counts samples; zero or negative results are skipped and the loop polls
				// again.
				int readSize = adecRead(buffer, bufferInUse);
				if(readSize > 0) {
					audioTrack.write(buffer, 0, readSize);
				}
			}
			adecStop();

			audioTrack.stop();
			audioTrack.release();
			System.out.println("==== Audio player has stopped ====");
		}
	}

	private static class RecAudio extends Thread {
		public void run() {
			short[] buffer = new short[256];
			int bufferInUse = 256;

			int frequency = 8000;
			int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;

			int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

			int minBufferSize = AudioRecord.getMinBufferSize(frequency,
                AudioFormat.CHANNEL_IN_DEFAULT,
                audioEncoding);

			AudioRecord audioRecord = null;
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						     frequency,
						     channelConfiguration,
						     audioEncoding,
						     minBufferSize * 10);

			// Recording starts before the encoder; each read of up to 256 samples is passed on
			// whole.
			audioRecord.startRecording();
			aencStart(AV_ULAW);
			System.out.println("==== Audio recoder has started ====");
			while(isStartedVideo) {
				int readSize = audioRecord.read(buffer, 0, bufferInUse);
				if(readSize > 0) {
					aencWrite(buffer, readSize);
				}
			}
			aencStop();
			audioRecord.stop();
			audioRecord.release();
			System.out.println("==== Audio recorder has stopped ====");
		}
	}

	private static class SendAudio extends Thread {
		public SendAudio(byte[] buf) {
			initAudioCmdBuffer(buf);
		}

		public void run() {
			int bufferInUse = 64;
			byte[] pData = new byte[bufferInUse];
			int timeStamp = 0;
			short u16sequenceNum = 0;
			long startTime;
			startTime = System.currentTimeMillis();
			System.out.println("==== Audio sender has started ====");
			while(isStartedVideo) {
				int readSize = av.aencRead(pData, bufferInUse);
				if(readSize > 0) {
					// Milliseconds since run began, written at 0x39.
					timeStamp = (int)(System.currentTimeMillis() - startTime);
					// A short counter, so after 32767 it wraps to -32768.
					u16sequenceNum++;
					System.arraycopy(ByteAndInt.int2ByteArray(timeStamp, 0), 0, audioCmdBuffer, 0x39, 4);
					System.arraycopy(ByteAndInt.short2ByteArray(u16sequenceNum, 0), 0, audioCmdBuffer, 0x3f, 2);
					System.arraycopy(pData, 0, audioCmdBuffer, 0x4d, readSize);
					// setData resets the packet length to the whole 1024-byte buffer.
					sdp.setData(audioCmdBuffer);
					try {
						// A failed send is printed and the next encoded block is tried.
						multicastSocket.send(sdp);
					} catch(Exception x) {
						x.printStackTrace();
					}
				}
			}
			System.out.println("==== Audio sender has stopped ====");
		}
	}

	public static native int init();
	public static native String getLocalIp();

	public static native int vdecStart(int mode);
	public static native void vdecStop();
	/**
	 * vdecPacket gets one reassembled frame from parseVideoPkg; StartVideo calls vdecProcess in a
	 * loop.
	 */
	public static native void vdecPacket(byte[] buf, int len);
	public static native int vdecProcess();


	public static native void aencStart(int mode);
	public static native void aencStop();
	/**
	 * aencWrite takes PCM from RecAudio; aencRead gives SendAudio up to len encoded bytes.
	 */
	public static native int aencRead(byte[] buf, int len);
	public static native void aencWrite(short[] buf, int len);

	public static native void adecStart(int mode);
	public static native void adecStop();
	/**
	 * adecWrite takes payloads from parseVideoPkg; adecRead gives PlayAudio PCM samples.
	 */
	public static native int adecRead(short[] buf, int len);
	public static native void adecWrite(byte[] buf, int len);
}
