/*
 * Keeps downloaded bitmaps in a size-bounded map ordered by last access. put adds each bitmap's
 * byte size to a running total and, once the total passes a quarter of the VM's maximum heap,
 * evicts the least recently accessed entries until it fits again.
 */
package com.lorbemex.download;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class MemoryCache {
    
    private static final String TAG = "MemoryCache";
/**
 * accessOrder true makes each get or put move the key to the end, so iteration starts at the least
 * recently accessed entry.
 */
private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long currentSize = 0;
private long maxSize = 10000000;

public MemoryCache () {
    // E.g. a 64 MB heap limit gives a 16 MB cache.
    maxSize = Runtime.getRuntime().maxMemory()/4;
    Log.i(TAG, "MemoryCache will use up to " + maxSize/1024./1024. + "MB");
       
}
	
public final Bitmap get(String id){
    Log.d(TAG,"get image " + id);
    for(Map.Entry<String,Bitmap> entry : cache.entrySet())
        Log.d(TAG,"Key = " + entry.getKey() + ", Value = " + entry.getValue());
	try {
		if(!cache.containsKey(id))
			return null;
	    Log.d(TAG,"item present in cache");
		return cache.get(id);
	} catch(NullPointerException ex) {
		ex.printStackTrace();
		return null;
	}
}

public final void put(String id, Bitmap bitmap){
	try {
		// Subtracting the old bitmap first keeps currentSize correct when a key is replaced.
		if(cache.containsKey(id))
			currentSize -= sizeOf(cache.get(id));
		cache.put(id, bitmap);
		currentSize += sizeOf(bitmap);
		
		Log.i(TAG,"cache size=" + currentSize +" length="+cache.size());

		if(currentSize > maxSize){
			Iterator<Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
			while(iter.hasNext()) {
				Entry<String, Bitmap> entry=iter.next();
				currentSize -= sizeOf(entry.getValue());
				iter.remove();
				if(currentSize <= maxSize)
					break;
			}
		    Log.i(TAG,"Clean cache. New size "+cache.size());
		}
	} catch(Throwable th) {
		th.printStackTrace();
	}
}

public final void clear() {
	try {
		cache.clear();
		currentSize = 0;
	} catch(NullPointerException ex) {
		ex.printStackTrace();
	}
}

private static long sizeOf(Bitmap b){
	if (b==null) {
		return 0;
	} else {
		// Bytes per row times rows, e.g. a 100 by 100 ARGB_8888 bitmap has 400-byte rows and
		// counts as 40000.
		return b.getRowBytes() * b.getHeight();
	}
}
}
