/*
 * Builds a Typeface from a font family entry, reports it to a callback and keeps it in a small LRU
 * cache. The static block fixes one TypefaceImpl for the running API level, and that object turns
 * file-based entries into typefaces. Provider entries first try an installed system family by
 * name. If none matches, the font comes from FontFetcher, either by waiting on the calling thread
 * (blocking strategy) or by queuing the request and answering later through a Handler. Any
 * non-null result is stored under the key from createCacheKey, which joins the resource package,
 * file, cookie, id and style.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.google.android.gms.internal.measurement.y_2;

import collection.SimpleMap;

import compat.TypefaceImpl;

import dispatch.ErrorRunnable;

import family.FamilyEntry;
import family.FilesEntry;
import family.ProviderEntry;

import fetch.DispatchRunnable;
import fetch.FetchResult;
import fetch.FetchTask;
import fetch.FontFetcher;
import fetch.ReplyCallback;

import provider.ProviderRequest;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helper for accessing features in {@link Typeface}.
 */
public abstract class TypefaceCompat {

    // Cache of created typefaces, keyed by resource
    public static final LruCache<Object, Object> typefaceCache;
    /**
     * Chosen once in the static block and shared by all calls; only the FilesEntry branch of
     * createTypeface uses it.
     */
    public static TypefaceImpl impl;

    static {
        // Checks run from the newest level down, because a device on Q also passes the P and O
        // tests; the first match wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            impl = new Api29Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            impl = new Api28Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = new Api26Impl();
        } else if (LegacyImpl.reflectedMember != null) {
            impl = new LegacyImpl();
        } else {
            impl = new BaseImpl();
        }
        // Holds at most 16 typefaces; adding a seventeenth evicts the least recently used one.
        typefaceCache = new LruCache<>(16);
    }

    /**
     * Creates a typeface for the given font family entry and reports the result to the callback.
     *
     * @param context   Context instance to be used
     * @param info      Font family entry
     * @param resources Application resources.
     * @param resId     Resource id, part of the cache key
     * @param stylemod  Style of the typeface
     * @return created typeface or null if it fails.
     */
    public static Typeface createTypeface(Context context,
                                           FamilyEntry info, Resources resources,
                                           int resId, String relPath, int cookie,
                                           int stylemod, androidx.activity.result.g_2 fontCallback) {

        Typeface typeface;
        if (info instanceof ProviderEntry) {
            ProviderEntry providerInfo = (ProviderEntry) info;
            String systemFontFamilyName = providerInfo.systemFontFamilyName;
            if (systemFontFamilyName == null || systemFontFamilyName.isEmpty()) {
                typeface = null;
            } else {
                typeface = Typeface.create(systemFontFamilyName, Typeface.NORMAL);
                Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                // An unknown family name makes Typeface.create hand back the default typeface, so
                // a result equal to the default NORMAL face counts as not found and the fetch path
                // runs instead.
                boolean isPlatFontNull = typeface == null || typeface.equals(normalTypeface);
                if (isPlatFontNull) typeface = null;
            }
            if (typeface != null) {
                fontCallback.b(typeface);
                return typeface;
            } else {
                // Strategy 0 waits for the font here; any other value queues the request and
                // returns without a typeface unless one is already cached.
                boolean isBlocking = providerInfo.fetchStrategy == 0;
                int timeout = providerInfo.timeout;
                Handler handler = new Handler(Looper.getMainLooper());

                TypefaceImpl local = new TypefaceImpl(fontCallback);
                ProviderRequest request = providerInfo.request;

                y_2 cwrap = new y_2(4, local, handler);

                if (isBlocking) {
                    // The fetch cache key is the request id plus the style, e.g. id "abc" with
                    // stylemod 1 gives "abc-1"; the asynchronous path below builds the same key.
                    String id = request.id + "-" + stylemod;
                    typeface = (Typeface) FontFetcher.cache.get(id);
                    if (typeface == null) {
                        // A timeout of -1 means no limit: the font is fetched directly on the
                        // calling thread.
                        if (timeout == -1) {
                            FetchResult result = FontFetcher.fetch(id, context, request, stylemod);
                            cwrap.g(result);
                            typeface = result.typeface;
                        } else {
                            FetchTask fetchTask = new FetchTask(id, context, request, stylemod, 0);
                            try {
                                // Otherwise the fetch runs on FontFetcher's executor and the
                                // caller waits at most timeout milliseconds. A timeout is rethrown
                                // as InterruptedException so both cases reach the same handler,
                                // while a failure inside the task surfaces to the caller as an
                                // unchecked RuntimeException.
                                Future task = FontFetcher.executor.submit(fetchTask);
                                FetchResult result = null;
                                try {
                                    result = (FetchResult) task.get(timeout, TimeUnit.MILLISECONDS);
                                } catch (ExecutionException e) {
                                    throw new RuntimeException(e);
                                } catch (InterruptedException e) {
                                    throw e;
                                } catch (TimeoutException e) {
                                    throw new InterruptedException("timeout");
                                }
                                cwrap.g(result);
                                typeface = result.typeface;
                            } catch (InterruptedException e) {
                                // On timeout or interrupt the code -3 is posted through the
                                // main-thread handler, and typeface stays null, so nothing is
                                // cached and null is returned.
                                TypefaceImpl rcwrap = (TypefaceImpl) cwrap.c;
                                ((Handler) cwrap.d).post(new ErrorRunnable(cwrap, rcwrap, -3));
                            }
                        }
                    } else {

                        // A cache hit is still reported through the main-thread handler rather
                        // than directly, while the typeface is also returned at once.
                        TypefaceImpl rcwrap = (TypefaceImpl) cwrap.c;
                        ((Handler) cwrap.d).post(new DispatchRunnable(cwrap, rcwrap, typeface, 0));
                    }
                } else {
                    String id = request.id + "-" + stylemod;
                    typeface = (Typeface) FontFetcher.cache.get(id);
                    if (typeface == null) {
                        ReplyCallback reply = new ReplyCallback(cwrap, 0);
                        ArrayList<ReplyCallback> mreply;
                        // The lock makes the check-and-insert on pendingReplies atomic, so
                        // concurrent requests for one id all join a single list and only the
                        // request that created it sees mreply as null.
                        synchronized (FontFetcher.lock) {
                            SimpleMap mpending = FontFetcher.pendingReplies;
                            mreply = (ArrayList<ReplyCallback>) mpending.getOrDefault(id, null);
                            if (mreply != null) {
                                mreply.add(reply);
                            } else {
                                ArrayList<ReplyCallback> newmreply = new ArrayList<ReplyCallback>();
                                newmreply.add(reply);
                                mpending.put(id, newmreply);
                            }
                        }
                        // Only the first request for this id starts a fetch
                        if (mreply == null) {
                            FetchTask fetchTask = new FetchTask(id, context, request, stylemod, 1);
                            ReplyCallback pendingReply = new ReplyCallback(id, 1);
                            // The no-argument Handler constructor needs a looper on the current
                            // thread, so a thread without one gets a main-looper handler; the
                            // fetched result is delivered through this handler.
                            Looper looper = Looper.myLooper();
                            Handler handler2 = null;
                            if (looper == null) {
                                handler2 = new Handler(Looper.getMainLooper());
                            } else {
                                handler2 = new Handler();
                            }
                            // This path returns null because the typeface reaches the waiting
                            // replies later, so the cache step below stores nothing here.
                            FontFetcher.executor.execute(new DispatchRunnable(handler2, fetchTask, pendingReply, 2));
                        }
                    } else {
                        TypefaceImpl rcwrap = (TypefaceImpl) cwrap.c;
                        ((Handler) cwrap.d).post(new DispatchRunnable(cwrap, rcwrap, typeface, 0));
                    }
                }
            }
        } else {
            typeface = impl.createFromFilesEntry(context, (FilesEntry) info, resources, stylemod);
            if (typeface != null) {
                fontCallback.b(typeface);
            } else {
                fontCallback.a();
            }
        }
        if (typeface != null) {
            typefaceCache.put(createCacheKey(resources, resId, relPath, cookie, stylemod), typeface);
        }
        return typeface;
    }

    /**
     * Returns the cache key for the given resource parameters.
     */
    public static String createCacheKey(Resources resources, int id, String file, int cookie, int style) {
        // Joins package name, file, cookie, id and style with hyphens; e.g. package "app", file
        // "font.xml", cookie 3, id 42 and style 1 give "app-font.xml-3-42-1".
        // getResourcePackageName throws Resources.NotFoundException for an unknown id.
        StringBuilder builder = new StringBuilder();
        return builder.append(resources.getResourcePackageName(id)).append('-').append(file)
                .append('-').append(cookie)
                .append('-').append(id)
                .append('-').append(style)
                .toString();
    }
}
