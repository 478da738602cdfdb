/*
 * A DataStore that builds its EventDatabaseHelper from the stored context, database type and
 * executor on the first getCache call. Every later call returns that same instance.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

class LazyCacheProvider implements DataStore
{
	final Context context;
	final DatabaseType dbType;
	final ThreadPoolExecutor threadPoolExecutor;
    /**
     * Stays null until getCache first runs.
     */
    private EventDatabaseHelper cache;

    LazyCacheProvider(Context context, DatabaseType dbType, ThreadPoolExecutor threadPoolExecutor)
    {
	    this.context = context;
	    this.dbType = dbType;
	    this.threadPoolExecutor = threadPoolExecutor;
    }

	/**
	 * Being synchronized means two threads racing on the first call still create only one helper.
	 */
	@Override
	synchronized public EventDatabaseHelper getCache()
	{
		if(cache == null) {
			cache = new EventDatabaseHelper(context, dbType, threadPoolExecutor);
		}
		return cache;
	}
}
