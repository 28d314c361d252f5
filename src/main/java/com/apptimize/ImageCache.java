/*
 * Loads the images that experiment identities refer to and keeps their decoded drawables for
 * reuse. A caller hands identities to load or loadRequest. resolveUris flattens them, forwards
 * handler data through the batch and collects URIs, and fetch then sends each URI to the listener
 * or the network loader, or skips it. Each fetch starts a new generation and clears the pending
 * URIs and callbacks. Results carry the generation they were started in, so notifyIfIdle can
 * ignore stale ones. When the current generation has nothing pending, an idle check is posted to
 * the disk store.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cache of images.
 */
public class ImageCache implements Lifecycle, CacheLifecycle {
    /**
     * Message and scheme table, filled once by the static block and read by index everywhere else.
     */
    private static final String[] strings;

    static final String TAG;

    /**
     * Handler names whose data resolveUris forwards; the constructor builds one converter per
     * name.
     */
    private static final Set<String> handlerNames;

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each entry is decoded once at class load, so later lookups are plain array reads.
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = ImageCache.class.getSimpleName();
        handlerNames = Collections.unmodifiableSet(new HandlerSet());
    }

    // XOR-decodes an entry of the string table.
    private static String decode(String value) {
        // Works on a copy of the characters, so each output char depends only on its own input
        // char and its position modulo five.
        char[] c = value.toCharArray();
        for (int i = 0, len = c.length; i < len; ++i) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 69;
                    break;
                case 1:
                    k = 36;
                    break;
                case 2:
                    k = 2;
                    break;
                case 3:
                    k = 60;
                    break;
                default:
                    k = 2;
            }
            c[i] = (char) (c[i] ^ k);
        }
        return new String(c).intern();
    }

    public static boolean isKnownHandler(String handlers) {
        return handlerNames.contains(handlers);
    }

    private final Context appContext;

    private final DiskStore diskStore;

    // URIs mapped to their decoded drawables.
    Map<URI, Drawable> drawableCache = new HashMap<URI, Drawable>();

    /**
     * Reverse lookup from a drawable to its URI. The weak keys let an entry go once nothing else
     * holds the drawable.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();

    // URIs of the current generation that are still loading.
    Set<URI> pendingUris = new HashSet<URI>();

    /**
     * Generation in which each listener-served URI was requested, so a late response can be
     * delivered under that generation.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    final AppAgent context;

    // Callbacks registered per fetch generation.
    Map<Integer, List<BaseTask>> callbacksByRequest = new ConcurrentHashMap<Integer, List<BaseTask>>();
    final NetworkLoader loader;
    final MemoryCache memoryCache;
    MethodBridge primary;
    MapMethodBridge secondary;
    /**
     * Incremented by every fetch; in-flight network loads carry the value that was current when
     * they started.
     */
    private int generation = 0;
    Listener listener;

    private Batch batch;
    private Map<String, BiConverter<?, ?>> handlers;

    /**
     * Binds requestUri and removeFromCache by reflection so the controller can call these private
     * methods by name. If a lookup fails, the error is logged, any bridge not yet built stays
     * null, and the rest of setup still runs.
     */
    public ImageCache(Context ctx, DiskStore diskStore, ExecutorService pool, ExecutorHolder executor, AppAgent context) {
        memoryCache = new MemoryCache(this, null);
        this.appContext = ctx.getApplicationContext();
        this.diskStore = diskStore;
        this.context = context;
        try {
            primary = new MethodBinder(this)
              .bind(strings[0], ImageCache.class.getDeclaredMethod("requestUri", String.class))
              .build(context.getController());
            secondary = new MapMethodBinder(this)
              .bind(strings[1], ImageCache.class.getDeclaredMethod("removeFromCache", String.class))
              .build(context.getController());
        } catch (NoSuchMethodException ex) {
            Logger.severe(TAG, strings[2], ex);
        }

        // The loader shares memoryCache, which is why memoryCache is created first.
        loader = new NetworkLoader(new NetworkCallbacks(this, null), ctx, pool, executor, memoryCache);
        batch = new Batch(this, null);

        handlers = new HashMap<String, BiConverter<?, ?>>();
        // Every converter feeds the same batch, so one collection pass gathers URIs from whichever
        // handlers receive data.
        for (String key : handlerNames) {
            handlers.put(key, HandlerFactory.create(batch));
        }

        if (BaseTask.enabled) {
            instanceCount++;
        }
    }


    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(Listener l) {
        listener = l;
    }


    @Override
    public void onPause() {
    }


    @Override
    public void onResume() {
    }


    @Override
    public void onDestroy() {
    }


    @Override
    public long getCacheSize() {
        return 0;
    }

    /**
     * Checks the data against the target type before casting. A mismatched payload becomes a
     * JSONException naming the data rather than a ClassCastException.
     */
    private static <S, T> void deliver(BiConverter<S, T> converter, Object data) throws JSONException {
        if (converter.getTargetType().isInstance(data)) {
            converter.forward(converter.getTargetType().cast(data));
        } else {
            throw new JSONException(strings[17] + data);
        }
    }

    /**
     * Inspects a set of handled variables and records all resources
     * used by them. Delivers metadata from custom handlers to their
     * target classes.
     *
     * @param actions the identities to inspect.
     * @return A list of cacheable URIs.
     */
    private synchronized List<URI> resolveUris(List<Identity> actions) {
        List<Action> decoded = Identity.flatten(actions);
        // The method is synchronized, so two collection passes never interleave on the shared
        // batch.
        batch.start();
        try {
            for (Action act : decoded) {
                if (!(act instanceof DataResponse)) {
                    continue;
                }
                DataResponse data = (DataResponse) act;
                if (!handlers.containsKey(data.getHandlerName())) {
                    continue;
                }
                deliver(handlers.get(data.getHandlerName()), data.getData());
            }
        } catch (JSONException e) {
            Logger.error(TAG, strings[3], e);
        } catch (TrackingException e) {
            Logger.error(TAG, strings[4], e);
        }
        return batch.collectUris();
    }

    /**
     * Resolves the URIs used by the given identities and queues a callback
     * that runs once all of them have been loaded.
     *
     * @param images   identities whose resources are loaded.
     * @param callback code to run after all images have been loaded.
     */
    public void load(List<Identity> images, BaseTask callback) {
        List<URI> pendingUris = resolveUris(images);
        // With nothing to load, the callback runs at once on the caller's thread and no generation
        // is started.
        if (pendingUris.isEmpty()) {
            callback.run();
            return;
        }
        fetch(pendingUris, callback);
    }

    private synchronized void fetch(List<URI> uris, BaseTask callback) {
        // A new generation discards the pending set and the callbacks of any earlier generation.
        generation++;
        pendingUris.clear();
        callbacksByRequest.clear();
        for (URI uri : uris) {
            // Already-decoded URIs are not refetched and never enter the pending set.
            if (drawableCache.containsKey(uri)) {
                continue;
            }
            Logger.trace(TAG, strings[19] + uri);
            // Added first and removed again in every branch that will not produce an asynchronous
            // result, so only URIs awaiting a response stay pending.
            pendingUris.add(uri);
            // String.valueOf keeps a URI without a scheme from causing a NullPointerException
            // here.
            String scheme = String.valueOf(uri.getScheme());
            if (scheme.equals(strings[22])) {
                // Without a listener this scheme cannot be served, so the URI is dropped instead
                // of holding the generation open.
                if (listener == null) {
                    pendingUris.remove(uri);
                    continue;
                }
                requestIds.put(uri, generation);
                listener.requestImage(uri);
                continue;
            }
            if (scheme.equals(strings[21]) || scheme.equals(strings[18])) {
                loader.load(uri, generation);
                continue;
            }
            if (scheme.equals(strings[20])) {
                pendingUris.remove(uri);
                continue;
            }
            pendingUris.remove(uri);
            Logger.warn(TAG, strings[23] + uri);
        }
        // If every URI was cached or skipped, notifyIfIdle fires immediately. For example, two
        // URIs both already in drawableCache leave pendingUris empty, and the idle check is posted
        // at once.
        callbacksByRequest.put(generation, new ArrayList<BaseTask>());
        callbacksByRequest.get(generation).add(callback);
        notifyIfIdle(generation);
    }

    /**
     * Example: a fetch raises generation to 3 while a load from generation 2 finishes.
     * deliverBitmap still stores that image, but notifyIfIdle(2) returns without posting.
     */
    synchronized void notifyIfIdle(int batchId) {
        if (batchId != generation) {
            return;
        }
        if (pendingUris.isEmpty()) {
            diskStore.post(new IdleCheck(this, batchId));
            memoryCache.testCacheSize();
        }
    }

    /**
     * Moves a URI out of memoryCache into the drawable maps and clears it from pending.
     * deliverBitmap follows this with notifyIfIdle; resolve does not.
     */
    private synchronized void storeBitmap(URI uri, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        memoryCache.remove(uri);
        drawableCache.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    final synchronized void deliverBitmap(URI uri, Bitmap bitmap, int generation) {
        Logger.debug(TAG, strings[6] + uri);
        storeBitmap(uri, bitmap);
        notifyIfIdle(generation);
    }

    /**
     * The prefix check and the strip length use separate table entries; whatever follows the
     * stripped prefix is Base64-decoded.
     */
    private byte[] decodeDataUri(String data) throws IOException {
        if (!(data.startsWith(strings[7]))) {
            throw new IOException(strings[9] + data);
        }
        String b64 = data.substring(strings[8].length());
        return Base64Decoder.decode(b64);
    }

    /**
     * Caches the raw bytes in memoryCache before checking requestIds. Only URIs requested through
     * the listener are delivered as bitmaps, and any parse or decode failure is logged and the
     * response dropped.
     */
    public void handleDataResponse(JSONObject data) {
        try {
            String dataUri = data.getString(strings[12]);
            byte[] decode = decodeDataUri(dataUri);
            Bitmap outBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            URI uri = new URI(data.getString(strings[15]));
            memoryCache.put(uri, decode);
            if (requestIds.containsKey(uri)) {
                // Passes the stored generation, not the current one, so a superseded response
                // cannot complete the current generation.
                deliverBitmap(uri, outBitmap, requestIds.get(uri));
            } else {
                Logger.debug(TAG, strings[10] + uri);
            }
        } catch (JSONException e) {
            Logger.logException(TAG, strings[11], e);
        } catch (IOException e) {
            Logger.logException(TAG, strings[13], e);
        } catch (URISyntaxException e) {
            Logger.logException(TAG, strings[14], e);
        }
    }

    @Override
    public void loadRequest(ExperimentMetaData load, BaseTask callback) {
        load(load.getIdentities(), callback);
    }


    /**
     * Takes bitmaps the loader already holds instead of fetching them. It stops at the first URI
     * the loader lacks, keeps the ones stored before it, and runs innerArgs in every case.
     */
    @Override
    public void resolve(ExperimentMetaData metadata, BaseTask innerArgs) {
        for (URI url : resolveUris(metadata.getIdentities())) {
            Bitmap bitmap = loader.getBitmap(url);
            if (bitmap == null) {
                Logger.warn(TAG, String.format(strings[16], url));
                break;
            }
            storeBitmap(url, bitmap);
        }
        innerArgs.run();
    }


    public Fetcher newFetcher() {
        return new FetcherImpl(this, null);
    }

    /**
     * Returns true only if every resolved URI has a drawable; an empty resolution also yields
     * true.
     */
    public synchronized boolean isCached(List<Identity> assets) {
        for (URI uri : resolveUris(assets)) {
            if (!drawableCache.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Incremented by the constructor only while BaseTask.enabled is set.
     */
    public static int instanceCount;

    /**
     * Controller entry point that fetches one URI as its own generation with a UriCallback. A
     * malformed string is logged and ignored.
     */
    private void requestUri(String uri) {
        context.getController().ensureReady();
        URI resourceUri = null;
        try {
            resourceUri = new URI(uri);
        } catch (URISyntaxException e) {
            Logger.error(TAG, strings[5], e);
        }
        if (resourceUri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(resourceUri);
            fetch(uris, new UriCallback(this));
        }
    }

    /**
     * Controller entry point that evicts only the raw bytes in memoryCache; any decoded drawable
     * stays in drawableCache.
     */
    private void removeFromCache(String uriStr) {
        URI uri = null;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException e) {
            Logger.error(TAG, strings[24], e);
        }
        if (uri != null) {
            memoryCache.remove(uri);
        }
    }
}
