/*
 * Process-wide loader that turns a module name into a live module instance from a dex jar. load
 * maps the name to an index shared by the five name tables and the loaders and loaderDirs slots,
 * which have room for three. On a worker thread it then reuses a cached class loader, unpacks the
 * module zip from assets, or falls back to the plugin system's download. Each path ends in
 * installDex building a DexClassLoader and createModule calling the module class's static
 * createInstance by reflection. The loading flag, guarded by lock, lets one load run at a time,
 * and the three finish methods clear it and call notifyAll.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evlabex.tencent.common.thread.ThreadHelper;
import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ModulePluginLoader 
{
	private Context appContext = null;
	private QBPluginSystem pluginSystem = null;
	
	private String installDir;
	private IQBPluginSystemCallback pluginCallback = null;
	
	/**
	 * Guards loading, loaders and loaderDirs; waiting loads block on it until a finish method
	 * calls notifyAll.
	 */
	private Object lock = new Object();
	/**
	 * True from the moment a load starts its work until one of the finish methods runs.
	 */
	private boolean loading = false;
	private String dexOptDir = "";
	
	/*模块名字列表*/
	private final static String[] moduleNames = {
		"ilive",
	};
	
	/*模块对应的pluginId列表，一一对应*/
	private final static String[] pluginIds = {
		"com.tencent.qb.plugin.ilive",
	};
	
	/*模块实例化class的名字*/
	private final static String[] moduleClassNames = {
		"com.tencent.mtt.miniqb.ilive.BidirectionalVideo",
	};
	
	/*模块实际含有class文件的dex jar名*/
	private final static String[] dexJarNames = {
		"ilive_dex.jar",
	};
	
	/*模块zip文件名*/
	private final static String[] zipNames = {
		"ilive.zip",
	};
	
	private static ModulePluginLoader instance = null;
	
	/*存储所有ClassLoader*/
	private DexClassLoader[] loaders = {
		null, null, null,
	};
	
	/*存储对应的dex和class文件所在的根路径*/
	private String[] loaderDirs = {
		null, null, null,
	};
	
	/**
	 * Error codes seen: 1 for an unknown name or empty dir, 2 for a plugin install failure, 3 for
	 * a missing dex or no cached loader after waiting, 4 for a failed loader or instance.
	 */
	public interface LoadCallback
	{
		/*开始下载*/
		public void onDownloadStart2(int totalSize);
		/*下载进度*/
		public void onDownloadProgress2(int progress);
		/*下载完毕*/
		public void onDownloadSuccess();
		/*模块加载完毕*/
		public void onModuleLoaded(IThirdModuleInterface module);
		public void onError(int errorCode);
	}
	
	ModulePluginLoader()
	{
	}
	
	/**
	 * The callback gets errorCode; then the load is released and this index's cached loader and
	 * dir are cleared, so a later load starts from assets or download again.
	 */
	private void finishWithStatus(int index, LoadCallback callback,
			int errorCode, int errorCode2, String errorMessage) {
		synchronized (lock) {
			/*模块状态信息*/
			callback.onError(errorCode);
			loading = false;
			loaders[index] = null;
			loaderDirs[index] = null;
			lock.notifyAll();
		}
	}
	
	/**
	 * Calls the module class's static createInstance(Context, String) with the app context and
	 * plugin dir on an executor thread; a null loader, an empty class name or any throwable ends
	 * with error 4.
	 */
	private void createModule(final int index, final LoadCallback callback, final DexClassLoader loader, final String dir)
	{
		boolean createFailed = false;
		if(loader == null || TextUtils.isEmpty(moduleClassNames[index]))
		{
			createFailed = true;
		}
		else
		{
			ThreadHelper.getExecutor().execute(new Runnable() {
				@SuppressLint("NewApi") public void run()
				{
					try
					{
						Method mInstance = loader.loadClass(moduleClassNames[index]).getMethod("createInstance", Context.class, String.class);
						mInstance.setAccessible(true); 
		            	IThirdModuleInterface module = (IThirdModuleInterface)mInstance.invoke(null, appContext, dir);
		            	// The load is finished before onModuleLoaded so waiting loads wake and can
		            	// reuse the cached loader.
		            	ModulePluginLoader.this.onModuleReady(module);
		            	callback.onModuleLoaded(module);
					}
					catch(Throwable t)
					{
						ModulePluginLoader.this.finishWithError(index, callback, 4);
					}
				}
			});
		}

		if(createFailed)
		{
        	finishWithError(index, callback, 4);
		}
	}
	
	/**
	 * Turns an unpacked plugin dir into a class loader: error 1 if the dir or jar name is empty, 3
	 * if the jar file is missing, 4 if creation throws; on success the loader and dir are cached
	 * before createModule runs.
	 */
	private void installDex(final int index, final LoadCallback callback, String plugDir)
	{
		if(TextUtils.isEmpty(plugDir) || TextUtils.isEmpty(dexJarNames[index]))
		{
			finishWithStatus(index, callback, 1, 0, "plugin install, unzip dir is empty");
			return;
		}

		File dex = new File(plugDir, dexJarNames[index]);
        if(!dex.isFile())
		{
			finishWithStatus(index, callback, 3, 0, "plugin install, dex not exist");
			return;
		}

        try
		{
        	loaderDirs[index] = plugDir;
        	File dexOptDir = new File(this.dexOptDir);
        	if(!dexOptDir.exists())
        	{
        		dexOptDir.mkdirs();
        	}

        	// Optimized dex goes to dexOptDir, native libraries are looked up in plugDir, and this
        	// class's loader is the parent, so IThirdModuleInterface resolves to the same type on
        	// both sides.
        	DexClassLoader moduleLoader = new DexClassLoader(dex.getAbsolutePath(), this.dexOptDir, plugDir, this.getClass().getClassLoader());
        	synchronized(this.lock)
        	{
        		loaders[index] = moduleLoader;
        		createModule(index, callback, moduleLoader, plugDir);
        	}
		}
        catch(Throwable t)
        {
        	finishWithStatus(index, callback, 4, 0, t.getMessage());
        }
	}
	
	/**
	 * Extracts the zip into installDir and returns true only when every entry was read without an
	 * exception.
	 */
	private boolean unzipStream(int index, InputStream stream)
	{
		File pluginDestDir = new File(this.installDir);
		if(!pluginDestDir.exists())
		{
			pluginDestDir.mkdirs();
		}
		else
		{
			// An old dex jar is deleted first, so a failed extraction cannot leave a stale jar for
			// unzipAssets to find.
			String[] children = pluginDestDir.list();
	        if (children.length > 0) 
			{

	        	for(String file : children) 
	        	{
				    if(file.equals(dexJarNames[index]))
					{
				    	new File(pluginDestDir.getAbsolutePath(), file).delete();
					}
	        	}
	        }
		}
		boolean unzipOk = false;
		FileOutputStream fout = null;
		ZipInputStream zi = null;
		try 
		{
			final int BUFFER = 32768; 
			byte[] buffer = new byte[BUFFER];
			zi = new ZipInputStream(stream);
			ZipEntry zipEntry = null;
			int count = 0;
			while((zipEntry = zi.getNextEntry()) != null) 
			{
				String entryName = zipEntry.getName();
				// Entries that name a parent directory with ../ are skipped and never written.
				if(entryName.contains("../"))
				{
					continue;
				}

				if(zipEntry.isDirectory()) 
				{
					File destDir = new File(pluginDestDir, zipEntry.getName());
					destDir.mkdirs();
					continue;
				}

				File destFile = new File(pluginDestDir, zipEntry.getName());
				destFile.getParentFile().mkdirs();

				try
				{
					fout = new FileOutputStream(destFile, false);
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each file gets only its own bytes.
					while((count = zi.read(buffer)) != -1) 
					{
						fout.write(buffer, 0, count);
					}
				}
				catch(IOException e)
				{
					pluginDestDir.delete();
					return false;
				}
				finally
				{
					if(fout != null)
					{
						try
						{
							fout.close();
						}
						catch(Exception e)
						{
						}
					}
				}
			}
			unzipOk = true;
		}
		catch(Exception e) 
		{
			
		}
		finally
		{
			if(zi != null)
			{
				try 
				{
					zi.close();
				} 
				catch (IOException e) 
				{
					
				}
			}
		}
		return unzipOk;
	}
	
	/*从assets中解压一个zip文件到指定的目录*/
	private boolean unzipAssets(int index, LoadCallback callback)
	{
		// Becomes true once installDex has been given the extracted jar, even if that install then
		// reports an error; false makes load fall back to download.
		boolean hasAssets = false;
		AssetManager am = this.appContext.getAssets();
		try 
		{
			// Only the ilive asset folder is searched, for the zip named at this index.
			String[] dirs = am.list("ilive");
			if(dirs.length != 0) 
			{
				for(String dir : dirs) 
				{
					if(TextUtils.isEmpty(dir) || !dir.equals(zipNames[index])) 
					{
						continue;
					}
					/*读取assets中的文件*/
					InputStream stream = am.open("ilive" + File.separator + dir);
					// An unzip failure, or an empty jar name, stops the search with hasAssets
					// still false.
					if(!unzipStream(index, stream) || TextUtils.isEmpty(dexJarNames[index]))
					{
						if(stream != null)
						{
							stream.close();
						}
						break;
					}
					File dex = new File(this.installDir, dexJarNames[index]);
					if(dex.exists() && dex.isFile()) 
					{
						File dexOptDir = new File(this.dexOptDir);
						if(!dexOptDir.exists())
						{
							dexOptDir.mkdirs();
						}
						installDex(index, callback, this.installDir);
						hasAssets = true;
					}
					break;
				}
			}
		}
		catch(IOException e) 
		{
		}
		return hasAssets;
	}

	/*启动插件框架进行下载*/
	private void startPluginDownload(final int index, final LoadCallback callback)
	{
		// Bridges plugin-system events to the LoadCallback; the bridge is kept in a field while
		// the async request runs.
		this.pluginCallback = new IQBPluginSystemCallback() {
		
			/*下载开始*/
			@Override
			public void onDownloadStart(String pluginId, int totalSize) 
			{
				callback.onDownloadStart2(totalSize);
			}
		
			@Override
			public void onDownloadSuccessed(String pluginId, String picPath) 
			{
				callback.onDownloadSuccess();
			}
		
			/*安装完成*/
			@Override
			public void onPrepareFinished(String pluginId, QBPluginItemInfo info, int plantformID, int errorCode) 
			{
				// Only errorCode 0 with info installs from info.mUnzipDir. 3014 and 6008 get the
				// no-space message, 3010 the user-canceled message and any other code the unknown
				// one, and all of these report error 2.
				if(errorCode == 0 && info != null) 
				{
					/*无异常情况*/
					installDex(index, callback, info.mUnzipDir);
				}
				else if(errorCode != 3014 && errorCode != 6008)
				{
					if(errorCode == 3010)
					{
						/*用户手动取消*/
						finishWithStatus(index, callback, 2, errorCode, "plugin install, user canceled");
					}
					else
					{
						finishWithStatus(index, callback, 2, errorCode, "plugin install, unkonw error");
					}
				}
				else
				{
					finishWithStatus(index, callback, 2, errorCode, "plugin install,  no space");
				}
			}
		
			@Override
			public void onPrepareStart(String pluginId) 
			{
				
			}
		
			@Override
			public void onNeedDownloadNotify(String pluginId, boolean wifiAvailable) 
			{
			
			}
		
			/*下载进度*/
			@Override
			public void onDownloadProgress(String pluginId, int curProgress, int totalProgress)
			{
				callback.onDownloadProgress2(totalProgress);
			}
		
			@Override
			public void onDownloadCreateed(String pluginId, String assetId) 
			{
			
			}
		};
		pluginSystem.usePluginAsync(pluginIds[index], 1, pluginCallback, null, null, 2);
	}
	
	public void finishWithError(int index, LoadCallback callback, int errorCode)
	{
		synchronized (lock) {
			/*模块状态信息*/
			callback.onError(errorCode);
			loading = false;
			loaders[index] = null;
			loaderDirs[index] = null;
			lock.notifyAll();
		}
	}
	
	public static synchronized ModulePluginLoader getInstance()
	{
		if(instance == null)
		{
			instance = new ModulePluginLoader();
		}
		return instance;
	}
	
	/**
	 * Must run before load, since it sets the context and the extraction and dex-output dirs; for
	 * example, base /x gives the dex dir /x/core_private/miniqb/ilive.
	 */
	public void initPaths(Context context, String dexOptBaseDir)
	{
		this.appContext = context;
		this.dexOptDir = dexOptBaseDir + File.separator + "core_private" + File.separator + "miniqb" + File.separator + "ilive";
		this.installDir = this.appContext.getFilesDir().getAbsolutePath() + File.separator + "ilive";
	}
	
	/**
	 * Ends a successful load and wakes waiting loads; the cached loader is kept so later loads
	 * reuse it.
	 */
	public void onModuleReady(IThirdModuleInterface module)
	{
		synchronized (lock) {
			/*模块状态信息*/
			loading = false;
			lock.notifyAll();
		}
	}
	
	/**
	 * An unknown name fails at once with error 1 on the caller's thread; "ilive" resolves to index
	 * 0 and continues on a ThreadHelper task.
	 */
	public void load(final String moduleName, final LoadCallback callback)
	{
		if(pluginSystem == null)
		{
			// The plugin system is fetched lazily with the context from initPaths.
			pluginSystem = QBPluginSystem.getInstance(appContext);
		}
		
		int index = 0;
		/*搜索模块名字对应的位置*/
		for(index = 0; index < moduleNames.length; index ++)
		{
			if(moduleNames[index].equals(moduleName))
			{
				break;
			}
		}
		
		if(index >= moduleNames.length)
		{
			/*没找到该模块*/
			if(callback != null)
			{
				callback.onError(1);
			}
		}
		else
		{
			final int position = index;
			ThreadHelper.execute(new ThreadHelper.ThreadTask() {
				
				@Override
				public void run()
				{
					synchronized (lock) {
						// The first load does the work; if a loader and dir are already cached, it
						// only creates a new instance.
						if(!loading)
						{
							loading = true;
							if(loaders[position] != null && loaderDirs[position] != null)
							{
								createModule(position, callback, loaders[position], loaderDirs[position]);
							}
							else if(!unzipAssets(position, callback))
							{
								/*如果assets中没有找到该模块，就进行下载*/
								startPluginDownload(position, callback);
							}
						}
						else
						{
							try 
							{
								// A concurrent load waits, releasing the lock, until the running
								// load finishes; it then reuses the cached loader, or fails with 3
								// if that load left none.
								lock.wait();
							}
							catch (InterruptedException e) 
							{
								
							}
							if(loaders[position] != null && loaderDirs[position] != null)
							{
								createModule(position, callback, loaders[position], loaderDirs[position]);
							}
							else
							{
								callback.onError(3);	
							}
						}
					}
				}
			});
		}
		
	}
}
