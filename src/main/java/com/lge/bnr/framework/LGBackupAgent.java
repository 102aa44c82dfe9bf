/*
 * Base class for an app's backup or restore agent: it binds to a remote BNR service and runs one
 * subclass hook on a worker thread. A subclass is built from an intent carrying the backup file
 * path and mode extras, then calls startBackup, startRestore or startRestoreOld, which sets mode
 * and binds. Once the connection registers the callback, mBackupThread runs runTask, which
 * dispatches on mode to onBackup, onRestore or onRestoreOld, and endTask then unregisters and
 * unbinds. The hooks receive bnrapi, whose methods push file bytes, progress, fail items and
 * completion to the remote service. A remote cancel runs onBackupCancel on its own thread before
 * unbinding.
 */
package com.lge.bnr.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.bnr.model.BNRFailItem;
import com.lge.bnr.model.BNRZipByteData;
import com.lge.bnr.remote.IRemoteBackup;
import com.lge.bnr.remote.IRemoteBackupCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class LGBackupAgent {
	
	/**
	 * Size in bytes of the chunk buffer used by copyBackupFile and transferBackupFile; 512000 =
	 * 500 × 1024.
	 */
	public static final int MAX_BUFF_BYTE = 512000;

	/**
	 * Paths handed to onRestoreOld; set only by startRestoreOld.
	 */
	private ArrayList<String> filePathList;
	private Context mContext = null;
	/**
	 * Remote service proxy: null until onServiceConnected, and null again after stopBNRService or
	 * a disconnect; BNRFrameworkAPI methods check it and skip the remote call when it is null.
	 */
	private IRemoteBackup remoteService = null;
	private IBNRFrameworkAPI bnrapi = new BNRFrameworkAPI();
	private Intent mIntent;
	private String mBackupFileName;
	/**
	 * Selects the task runTask dispatches to (1 backup, 2 restore, 3 old restore); the start
	 * methods set it before binding and stopBNRService resets it to 0. Separate from mBnrmode,
	 * which only decides whether the constructor reads restore extras.
	 */
	private int mode = 0;
	private int mBnrmode = 0;
	/**
	 * Read from ITEM_OFFSET and ITEM_SIZE only when BNR_MODE is 2, and passed to unzip by
	 * writeUnzip; both stay 0 otherwise.
	 */
	private long mOffset = 0;
	private long mSize = 0;
    private int mVersionCode = 0;
    private String mVersionName = null;
    private String mProductInfo = null;
    

	/**
	 * Static, so shared by every agent in the process; while it is true, the copy, transfer and
	 * progress methods of BNRFrameworkAPI return without doing anything.
	 */
	public static boolean isCancle = false;
	
	/**
	 * Registered with the remote service on connect; its methods hand their work to new threads,
	 * so the incoming binder call returns at once.
	 */
	private IRemoteBackupCallback mCallback = new IRemoteBackupCallback.Stub()
	{

		public void StartBackup() throws RemoteException { 
			
			// StartBackup only logs and then unbinds; the task itself is started from
			// onServiceConnected, not from here.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.d("LGBackupAgent", "called StartBackup by remote");						
					} finally {
						stopBNRService();
					}
				}					
			});
			t.start();			
		}

		public void BackupCancle() throws RemoteException {			
			Log.d("LGBackupAgent", "called BackupCancle by BNR");
			asyncBackupCancel();
		}
		
	};

	/**
	 * bnr service interface
	 */
	private ServiceConnection conn = new ServiceConnection() {

		public IBinder iBinder;

		public IBinder getiBinder() {
			return iBinder;
		}

		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			this.iBinder = iBinder;

			Log.d("LGBackupAgent", "onServiceConnected");
			Log.v("TT","binder   "+iBinder);
			
			// The task thread starts only after registerCallback reports success, so a failed or
			// throwing registration leaves the agent bound with no task running.
			remoteService = IRemoteBackup.Stub.asInterface(iBinder);
			if (remoteService != null) {
				boolean isSuccess = false;
				try {
					isSuccess = remoteService.registerCallback(mCallback);
				} catch (RemoteException e) {
					Log.d("LGBackupAgent", "onServiceConnected RemoteException");
				} finally {
					if(isSuccess)
					{
						Log.d("LGBackupAgent", "finally isSuccess");
						Log.d("LGBackupAgent", "mBackupThread.isAlive() = " + mBackupThread.isAlive());
						// A Thread object can be started only once; after mBackupThread has run, a
						// later connection on the same agent only logs instead of rerunning the
						// task.
						if(mBackupThread.isAlive() == false)
						{
							if(mBackupThread.getState() == Thread.State.NEW || mBackupThread.getState() == Thread.State.RUNNABLE)
							{
								Log.d("LGBackupAgent", "Thread.State.NEW");
								// Daemon, so the task thread alone does not keep the JVM alive.
								mBackupThread.setDaemon(true);
								mBackupThread.start();
							}
							else 
							{
								Log.d("LGBackupAgent", "Thread cant not be runed.");
							}
							
						}
						else
						{
							Log.d("LGBackupAgent", "Thread already started, so it can not be runed.");
						}
					}
					else
					{
						Log.d("LGBackupAgent", "remote connection failed");
					}
				}
			}			
		}

		
		public void onServiceDisconnected(ComponentName className) {
			// Only clears the proxy; it neither unbinds nor stops the task thread, whose later
			// remote calls are then skipped by the null checks.
			synchronized (this) {
				remoteService = null;
			}
		}
	};
	
	/**
	 * Runs onBackupCancel on a new thread and then unbinds even if the hook throws, so
	 * BackupCancle returns without waiting for the hook.
	 */
	private void asyncBackupCancel(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("LGBackupAgent", "asyncBackupCancel");
					onBackupCancel(bnrapi);
				} finally {
					stopBNRService();
				}
			}					
		});
		t.start();
	}

	/**
	 * endTask runs even if the hook throws, so the service is unbound once the task ends.
	 */
	private Thread mBackupThread = new Thread() {
		public void run() {
			try {
				runTask();
			} finally {
				endTask();
			}
		}
	};

	/**
	 * Handed to the hooks; each method locks this instance, so calls from the task thread and the
	 * cancel thread run one at a time.
	 */
	class BNRFrameworkAPI implements IBNRFrameworkAPI {
		
		public void copyBackupFile(String packageName, File src, File dest) throws IOException {

			synchronized (this) {

				// Does nothing when either file is null or cancel is set.
				if (src != null && dest != null && (!isCancle)) {
					
					byte[] buf = new byte[MAX_BUFF_BYTE];
					BufferedInputStream in = null;		
					BufferedOutputStream out = null;
					
					try {
						int len = 0;
						in = new BufferedInputStream(new FileInputStream(src));
						// append is false, so an existing dest is overwritten.
						out = new BufferedOutputStream(new FileOutputStream(dest, false));
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
							
							// Reports the size of the chunk just written, not a running total;
							// remoteService is read once into rs so it cannot turn null between
							// the check and the call.
							IRemoteBackup rs = remoteService; if(rs != null) rs.setBackupProgressforCopyFile(packageName, len);
						}
						out.flush();
					
					} catch (RemoteException repe) {
						repe.printStackTrace();
						// Remote failures reach the caller as IOException, the method's only
						// checked exception.
						throw new IOException("Remote IO Exception!!!");
					} catch (FileNotFoundException fnf) {
						fnf.printStackTrace();
						throw fnf;
					} catch (IOException ioe) {
						ioe.printStackTrace();
						throw ioe;
					} finally {
						// Close errors are swallowed so they cannot replace an exception already
						// being thrown.
						try {
							if (in != null)
							in.close();
							
						} catch (IOException ioe) {
						}
						try {
							if (out != null)
							out.close();
						} catch (IOException ioe) {
						}
					}
				}
				
			}

		}

		
		public void transferBackupFile(String packageName, File backupZipPath) throws IOException {

			synchronized (this) {

				if (backupZipPath != null && (!isCancle)) {
					BufferedInputStream in = null;
					try {
						// One BNRZipByteData, named after the zip file, and one buffer are reused
						// for every chunk; each send carries the whole buffer with set_ReadByte
						// set to len, e.g. a last read of 1000 bytes sends the buffer with 1000 as
						// its count.
						BNRZipByteData data = new BNRZipByteData(backupZipPath.getName());
						byte[] buf = new byte[MAX_BUFF_BYTE];
						
						int len = 0;
						
						in = new BufferedInputStream(new FileInputStream(backupZipPath));
						
						while((len = in.read(buf)) > 0)
						{
							IRemoteBackup rs = remoteService;
							// With no connection the chunk is read and dropped, and the loop still
							// runs to end of file.
							if(rs != null)
							{
								data.set_byte(buf);
								data.set_ReadByte(len);
								
								// A negative result from the service ends the transfer with an
								// IOException.
								if (rs.setBackupStreamData(packageName, data) < 0) {
									throw new IOException("Remote IO Exception!!!");
								}
							}
						}
						
					} catch (RemoteException repe) { 
						repe.printStackTrace();
						throw new IOException("Remote IO Exception!!!");
					} catch (FileNotFoundException fnf) {
						fnf.printStackTrace();
						throw fnf;
					} catch (IOException ioe) {
						ioe.printStackTrace();
						throw ioe;
					} finally {
						if(in != null) try { in.close(); } catch (IOException ioe) {}
					}
					
				}
			}

		}
		
		
		/**
		 * Sends a caller-supplied buffer as a single chunk, with byteLength as its count of valid
		 * bytes.
		 */
		public void transferByteArray(String packageName, String fileName, byte[] bytes, int byteLength) throws IOException
		{

			synchronized (this) {

				if(!isCancle)
				{
					BNRZipByteData data = new BNRZipByteData(fileName);
					if(remoteService != null)
					{
						data.set_byte(bytes);
						data.set_ReadByte(byteLength);
						
						try {
							int result = remoteService.setBackupStreamData(packageName, data);
							if(result < 0)
							{
								throw new IOException("Remote IO Exception!!!");
							}
							
						} catch (RemoteException e) {
							e.printStackTrace();
							throw new IOException("Remote IO Exception!!!");
						} catch (Throwable tw) {
							throw new IOException("Remote IO Exception!!!");
						}
						
					}
				}

			}
		
		}

		
		/**
		 * Forwards the caller's accumulated value as given; nothing is sent while cancel is set,
		 * and remote errors are only printed.
		 */
		public void setBackupProgress(String packageName, int accumulateProgress) {
			synchronized (this) {
				if(!isCancle)
				{
					try {
						IRemoteBackup rs = remoteService;
						if(rs != null)
						{
							rs.setBackupProgress(packageName, accumulateProgress);
							Log.e("JGZIP","bnr.setBackupProgress(packageName, accumulateProgress) "+accumulateProgress);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}


		/**
		 * Completion, enable and fail-item calls are sent even while cancel is set; remote errors
		 * are only printed.
		 */
		public void setBackupComplete(String packageName, BNRFailItem failItem) {
			synchronized (this) {
				try {
					
					if(remoteService != null) remoteService.setBackupComplete(packageName, failItem);
						
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void setEnableBackup(String packageName, int totalFileCount){
			synchronized (this) {
				try {
					Log.v("TT","packageName  =   "+packageName);
					Log.v("TT", "totalFileCount =  "+ totalFileCount);
					if(remoteService != null) remoteService.setEnableBackup(packageName,totalFileCount);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void setRestoreProgress(String packageName, int accumulateProgress) {
			synchronized (this) {
				if(!isCancle)
				{	
					try {			
						IRemoteBackup rs = remoteService; if (rs != null) rs.setRestoreProgress(packageName, accumulateProgress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}


		public void setRestoreComplete(String packageName, BNRFailItem failItem) {
			synchronized (this) {
				try {
					if (remoteService != null) remoteService.setRestoreComplete(packageName, failItem);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void setEnableRestore(String packageName){
			synchronized (this) {
				
				try {
					if(remoteService != null) remoteService.setEnableRestore(packageName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Returns the failItem passed in, whether or not the remote call ran.
		 */
		public BNRFailItem setFailItem(String packageName, BNRFailItem failItem) {				
			synchronized (this) {
				try {
					if(remoteService != null) remoteService.setFailItem(packageName, failItem);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return failItem;
			}
		}
	}

	/**
	 * Constructor
	 * @param context
	 * @param intent intent carrying the backup file path and restore extras
	 */
	public LGBackupAgent(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
		// getExtras() returns null for an intent without extras, so the intent must carry them or
		// construction throws NullPointerException; LBF_PATH_AND_NAME is the archive path used by
		// the zip methods.
		mBackupFileName = mIntent.getExtras().getString("LBF_PATH_AND_NAME");
		mBnrmode = mIntent.getExtras().getInt("BNR_MODE");
		// mode 2: restore
		if(mBnrmode == 2)
		{
    		mOffset = mIntent.getExtras().getLong("ITEM_OFFSET");
    		mSize = mIntent.getExtras().getLong("ITEM_SIZE");

            mVersionCode = mIntent.getExtras().getInt("nVersionCode");
            mVersionName = mIntent.getExtras().getString("sVersionName");
            // A missing version name or product info becomes an empty string, so with BNR_MODE 2
            // onRestore gets non-null strings.
            if (mVersionName == null)
            {
                mVersionName = "";
            }
            
            mProductInfo = mIntent.getExtras().getString("sProductInfo");
            if (mProductInfo == null)
            {
                mProductInfo = "";
            }
		}

	}

	/**
	 * start running framework and binding BNR Service
	 */
	private void bindBNRService() {
		Intent service = new Intent(
				"com.lge.bnr.service.REMOTE_SERVICE");
		// a service intent must be explicit: name the package that answers the action
		ResolveInfo info = mContext.getPackageManager().resolveService(service, 0);
		// If no service answers the action, the intent is bound as is; the task starts only once
		// onServiceConnected runs.
		if (info != null) service.setPackage(info.serviceInfo.packageName);
		mContext.bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	private void stopBNRService() {
		synchronized (this) {
			// The null check makes a second call a no-op, e.g. endTask after a cancel has already
			// unbound.
			if (remoteService != null) {
	
				try {
					// A failed unregister is ignored so that unbinding still happens.
					remoteService.unregisterCallback(mCallback);
					Log.v("LGBackupAgent", "unregister Callback");
				} catch (RemoteException re) {}
	
				mContext.unbindService(conn);

				mode = 0;
				remoteService = null;
				Log.v("LGBackupAgent", "unBind");
			}
		}
	}

	// mode: 1 = backup, 2 = restore, 3 = old restore
	private void runTask() {
		// Any other mode, such as 0 after stopBNRService has run, runs no hook.
		if (mode == 1) {
			Log.d("LGBackupAgent", "Call onBackup()");
			onBackup(bnrapi);
			Log.d("LGBackupAgent", "Return onBackup()");
		} else if (mode == 2) {
			Log.d("LGBackupAgent", "Call onRestore()");
            onRestore(bnrapi, mVersionCode, mVersionName, mProductInfo);
			Log.d("LGBackupAgent", "Return onRestore()");
		} else if (mode == 3) {
			Log.d("LGBackupAgent", "Call onRestoreOld()");
			onRestoreOld(bnrapi, filePathList);
			Log.d("LGBackupAgent", "Return onRestoreOld()");
		}
	}

	private void endTask() {
		try {
			// unbindService throws IllegalArgumentException for a connection that is not bound;
			// that exception is ignored here.
			stopBNRService();
		} catch (IllegalArgumentException ie) {}
	}

	/**
	 * override below method for backup.<br>
	 * 
	 * @param bnrbackup
	 */
	abstract public void onBackup(IBNRFrameworkAPI bnrbackup);
	abstract public void onBackupCancel(IBNRFrameworkAPI bnrbackup);

	/**
	 * Start BackupService
	 */
	public void startBackup() {
		Log.d("LGBackupAgent Ver18", "startBackup");
		// mode must be set before binding, because the task thread reads it after the connection
		// is made.
		mode = 1;
		this.bindBNRService();
	}

	/**
	 * override below method for restore<br>
	 * 
	 * @param bnrbackup
	 */
	abstract public void onRestore(IBNRFrameworkAPI bnrbackup, int versioncode, String versionName, String productInfo);


	/**
	 * Start RestoreService
	 */
	public void startRestore() {
		Log.d("LGBackupAgent Ver18", "startRestore");
		mode = 2;
		this.bindBNRService();
	}
	
	/**
	 * override below method for Old Restore.<br>
	 * @param backupAgent
	 */
	abstract public void onRestoreOld(IBNRFrameworkAPI backupAgent, ArrayList<String> filePathList);
	
	public void startRestoreOld(ArrayList<String> filePathList) {
		Log.d("LGBackupAgent Ver18", "startRestoreOld");
		mode = 3;
		// The list reference itself is stored and later handed to onRestoreOld.
		this.filePathList = filePathList; 
		this.bindBNRService();
	}
	
	public ArrayList<String> writeUnzip(String packageName, String baseDir, int totalFileCount, int handleProgress) throws LGBackupException
	{
		// Extracts from the LBF_PATH_AND_NAME archive using the offset and size taken from the
		// restore extras, passing bnrapi along.
		return new LGBackupZip().unzip(mBackupFileName, baseDir, bnrapi, packageName, mOffset, mSize , totalFileCount, handleProgress);	
	}
	
	public void writeZip(String packageName, ArrayList<File> srcFiles, int totalFileCount, int handleProgress) throws LGBackupException
	{
		// Zips srcFiles into the backup file with a null root path; writeZipRootPath makes the
		// same call with a caller-given root path.
		new LGBackupZip().zipAIDL(mBackupFileName, srcFiles, null, bnrapi, packageName, totalFileCount, handleProgress);
	}
	
	public void writeZipRootPath(String packageName, ArrayList<File> srcFiles, String rootPath, int totalFileCount, int handleProgress) throws LGBackupException
	{
		new LGBackupZip().zipAIDL(mBackupFileName, srcFiles, rootPath, bnrapi, packageName, totalFileCount, handleProgress);
	}
	
}
