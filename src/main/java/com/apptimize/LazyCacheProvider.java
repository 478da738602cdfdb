package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

class LazyCacheProvider implements DataStore
{
	final Context context;
	final DbType dbType;
	final ThreadPoolExecutor threadPoolExecutor;
    private EventDatabaseHelper cache;

    LazyCacheProvider(Context context, DbType dbType, ThreadPoolExecutor threadPoolExecutor)
    {
	    this.context = context;
	    this.dbType = dbType;
	    this.threadPoolExecutor = threadPoolExecutor;
    }

	@Override
	synchronized public EventDatabaseHelper getCache()
	{
		if(cache == null) {
			cache = new EventDatabaseHelper(context, dbType, threadPoolExecutor);
		}
		return cache;
	}
}
