/*
 * Abstract base for list adapters whose rows show images loaded in the background by an
 * ImageWorker. The constructor builds the worker from getImageWorker, hands it a bridge adapter
 * backed by getCount and getItemResId, and gives it a loading placeholder and an ImageCache stored
 * under getCachePath. resume and stop flip the worker's exit-tasks-early flag.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obbetia.dcling.util.ImageCache;
import com.obbetia.dcling.util.ImageWorker;
import com.obbetia.dcling.util.Utils;

/**
 * 主要包含一个图片异步加载器
 */
public abstract class AsyncLoadAdapter extends BaseAdapter {
    /**
     * Bridge the worker queries: its size is this adapter's getCount, and each item is the boxed
     * long from getItemResId.
     */
    protected ImageWorker.ImageWorkerAdapter adapter = 
    		new ImageWorker.ImageWorkerAdapter() {
        @Override
        public int getSize() {
            return getCount();
        }

        @Override
        public Object getItem(int num) {
        	return getItemResId(num);
        }
    };

    protected ImageWorker imageWorker;
    protected Context context;

    public AsyncLoadAdapter(Context context) {
        this.context = context;
        // This runs inside the base constructor, so subclass implementations of the abstract
        // getters run before subclass fields are initialised and must not rely on them.
        initImageWorker(context);
    }

    protected void initImageWorker(Context context) {
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getCachePath());
        // One fifth of the memory class, scaled by 1024*1024. For example, 64 gives 67108864 / 5 =
        // 13421772 bytes after integer division.
        cacheParams.memCacheSize = 1024 * 1024 *
                Utils.getMemoryClass(context) / 5;
        imageWorker = getImageWorker();
        imageWorker.setAdapter(adapter);
        imageWorker.setLoadingImage(getLoadingResId());
        imageWorker.setImageCache(new ImageCache(context, cacheParams));
    }

    public void resume() {
        imageWorker.setExitTasksEarly(false);
    }

    public void stop() {
        imageWorker.setExitTasksEarly(true);
    }

    protected abstract ImageWorker getImageWorker();

    protected abstract String getCachePath();

    protected abstract int getLoadingResId();
    
    protected abstract long getItemResId(int position);
}
