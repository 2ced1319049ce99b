/*
 * Writes JPEG byte arrays to files on one background thread and then asks the media scanner to
 * index each written file. Callers enqueue with addImage, and the worker takes the head request
 * under the object lock, writes it outside the lock, and only then removes it and notifies. finish
 * drains the queue, sets the stop flag and joins the thread.
 */
package com.teltario.rcamera.thumb;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSaver extends Thread {
	
	private static final String TAG = "RCamera-ImageSaver";
	private static final int QUEUE_LIMIT = 100;
	private Uri mLastestUri = null;
	private boolean mStop;		
	private Context mContext;
	private ArrayList<SaveRequest> mQueue;
	private SavingCallback mSavingCallback = null;

	
	public ImageSaver(Context context) {
		mQueue = new ArrayList<SaveRequest>();
		mContext = context;
		setName("thread-ImageSaver");
		// The constructor starts the worker itself, so the thread is already running when the
		// constructor returns.
		start();
	}

	public void setSavingCallback(SavingCallback c) {
		mSavingCallback = c;
	}
	
	public void addImage(byte[] data, String filepath) {
		SaveRequest r = new SaveRequest();
		r.data = data;
		r.filepath = filepath;

		synchronized (this) {
			// wait for others to catch up while too many saving details are in queue
			while (mQueue.size() >= QUEUE_LIMIT) {
				try {
					wait();
				} catch (InterruptedException ex) {
					Log.e(TAG, "ImageSaver, queue ", ex);
				}
			}
			// Wakes the worker if it is waiting on an empty queue.
			mQueue.add(r);
			notifyAll();
		}
	}
	
	public void run() {
		for (;;) {
			SaveRequest r = null;
			synchronized (this) {
				// check if we have more job
				if (mQueue.isEmpty()) {
					Log.v(TAG, "ImageSaver, queue empty");
					//stop the thread
					if (mStop) {
						Log.v(TAG, "ImageSaver, all done");
						return;
					}
					try {
						wait();
					} catch (InterruptedException e) {
						// ignore
					}
					// An interrupt stops the thread only with nothing queued, so finish() still
					// writes the images added just before it.
					if (isInterrupted() && mQueue.isEmpty()) {
						Log.v(TAG, "ImageSaver, Interrupted");
						return;
					}
					continue;
				}
				// The request stays queued while it is written, so the queue size counts it: with
				// 99 waiting plus one being written, addImage blocks.
				r = mQueue.get(0);
			}
			
			// Process the job
			storeImage(r);
			
			// Remove the processed request and wake up waiters
			synchronized (this) {
				if (!mQueue.isEmpty()) {
					// Removal comes after the write, so waitDone does not return while a file is
					// still being written.
					mQueue.remove(0);
				}
				// Wakes both addImage callers blocked on a full queue and waitDone callers.
				notifyAll();
			}
		}
	}
	
	private void storeImage(SaveRequest savingDetail) {
		Log.v(TAG, "storeImage, start");
		if (null == savingDetail) {
			Log.e(TAG, "storeImage, error, no saving detail found");
			return;
		}
		
		if (null == savingDetail.filepath) {
			Log.e(TAG, "storeImage, error, no filepath found");
			return;
		}
		String filepath = savingDetail.filepath;
		Log.v(TAG, "storeImage, file="+filepath);
		
		boolean failedToWriteFile = false;
		String fileAbsolutePath = null;
		if (null != savingDetail.data) {
			fileAbsolutePath = writeToFile(filepath, savingDetail.data);
			if (null == fileAbsolutePath)
				failedToWriteFile = true;
		}
		// Drops the image buffer once it is written, so the array can be reclaimed while the
		// request object is still referenced.
		savingDetail.data = null;

		if (failedToWriteFile) {
			Log.e(TAG, "saving failed");
		} else {
			MediaScannerConnection.scanFile(
					mContext,
					new String[] {
							fileAbsolutePath
					},
					new String[] {
							"image/jpeg"
					},
					null);	// let the media scanner index the new file
		}

	}

	/**
	 * Returns the absolute path on success and null on any exception, which storeImage treats as a
	 * failed write; the finally block closes the stream even when the write throws.
	 */
	private String writeToFile(String filepath, byte[] data) {
		// write to file
		String fileAbsolutePath = null;
		try {
			File file = new File(filepath);
			fileAbsolutePath = file.getAbsolutePath();
			OutputStream outputStream = new FileOutputStream(file);
			try {
				outputStream.write(data);
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
        	e.printStackTrace();
			Log.e(TAG, "ImageSaver, write to file exception\n", e);
			fileAbsolutePath = null;
		}

		return fileAbsolutePath;
	}	
	
	public void finish() {
		// The interrupt wakes the worker, which exits only if nothing is queued; waitDone then
		// blocks until the queue drains, and mStop makes the worker return at its next empty
		// check.
		this.interrupt();
		waitDone();
		synchronized (this) {
			mStop = true;
			notifyAll();
		}

		try {
			join();
		} catch (InterruptedException e) {
			Log.e(TAG, "ImageSaver, finish exception");
			// ignore
		}
		// Cleared only after join, so the worker can no longer use it.
		mContext = null;
	}
	
	public void waitDone() {
		synchronized (this) {
			int count = mQueue.size();
			Log.v(TAG, "ImageSaver, waitDone, queue count="+count);
			while (!mQueue.isEmpty()) {
				try {
					wait();
				} catch (InterruptedException e) {
					Log.e(TAG, "ImageSaver, waiting exception");
					// ignore
				}
			}
		}
	}
	
	private static class SaveRequest {
		byte[] data;
		String filepath;
	}

	public interface SavingCallback {
		void onSavingDone(String path);
	}
}
