/*
 * Keeps one ViewTracker and one list of AttributeItem entries per activity, per fragment key and
 * per arbitrary object. Each is created on first request and cached in a WeakKeyCache for later
 * calls. The constructor wires the binder, the context that uses it, the event listener and the
 * lifecycle callbacks, then records itself as the static instance that reset uses. Lifecycle hooks
 * mostly post tasks to the DiskStore dispatcher, while lookup methods first ask the dispatcher to
 * check the activity and the calling thread. Detach hooks hand a key's cached list to the
 * DataStore to clear or add pending events.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewTracker {
    static final String TAG;
    private ViewBinder binder;
    final WeakKeyCache<Activity> activityViews;
    final WeakKeyCache<Object> objectViews;
    WeakKeyCache<FragmentKey> fragmentViews;
    final Listener eventTracker;
    private final ViewEventSink observer;
    private ViewMonitor viewMonitor;
    /**
     * Maps each object passed to recordVisibility to whether its activity counted as tracked at
     * that moment. It is a WeakHashMap, so an entry goes away once its key is otherwise
     * unreachable.
     */
    final Map<Object, Boolean> visibilityStates;
    final ApptimizeContext configurator;
    ImageCache hostContext;
    final DataStore listenerHost;
    final DiskStore dispatcher;
    IdGenerator idGenerator;
    /**
     * When false, isTrackingActivity accepts every activity; when true, only activities that
     * StorageLocator reports as explicitly enabled.
     */
    final boolean trackingEnabled;
    public static int flag;
    private static final String[] strings;
    /**
     * Last tracker constructed; reset reads it and does nothing while it is null.
     */
    private static ActivityViewTracker instance;

    static {
        // Six labels: indexes 1, 0 and 5 name the activity, fragment and object lists, 3 and 2 are
        // field names read from a fetched config, and 4 is the log message used when that config
        // cannot be read.
        strings = new String[] {decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
        TAG = ActivityViewTracker.class.getSimpleName();
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        if (chars.length == 0) return "";
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Registers each binder module with the shared ViewBinder, giving host resources to the
     * modules that take them and the image cache to the SDK constants and content modules.
     */
    private static void initModules(ViewBinder viewBinder, ImageCache imageCache) {
        Resources resources = imageCache.getResources();
        ResourceBinder.bind(viewBinder, resources);
        SdkConstants.bind(viewBinder, resources, imageCache);
        ViewTypeBinder.bind(viewBinder);
        ListBinder.bind(viewBinder);
        TextBinder.bind(viewBinder);
        AbsListViewBinder.registerBooleanProperty(viewBinder);
        ImageBinder.bind(viewBinder);
        ProgressBinder.bind(viewBinder);
        MenuBinder.bind(viewBinder);
        CompoundBinder.bind(viewBinder);
        TabBinder.bind(viewBinder);
        ContentBinder.bind(viewBinder, imageCache);
    }

    public ActivityViewTracker(ClassLoader classLoader, ActivityListener activityListener, ChangeListener observable, AppAgent appContext, DataStore dataStore, DiskStore dispatcher, ImageCache hostContext, boolean trackingEnabled) {
        int flag = ActivityViewTracker.flag;
        this.activityViews = new WeakKeyCache<>(true);
        this.objectViews = new WeakKeyCache<>(true);
        this.fragmentViews = new WeakKeyCache<>(false);
        this.visibilityStates = new WeakHashMap<>();
        this.idGenerator = IdGenerator.create();
        this.dispatcher = dispatcher;
        this.hostContext = hostContext;
        this.listenerHost = dataStore;
        this.viewMonitor = new ViewMonitor(this.dispatcher, appContext);
        this.viewMonitor.setCallback(new MonitorCallback(this, null));
        // The binder must exist before the context below, which receives it, and the binder's
        // callback is set to that context before initModules registers modules into it.
        this.binder = new ViewBinder();
        this.observer = new ViewEventSink(this);
        this.configurator = new ApptimizeContext(classLoader, this.binder, this.dispatcher, this.observer, appContext);
        this.trackingEnabled = trackingEnabled;
        this.binder.setCallback(this.configurator);
        initModules(this.binder, hostContext);
        // Built after the context because it takes this tracker as a whole; it is also installed
        // as the image cache's listener below.
        this.eventTracker = new Listener(this, observable, appContext.getEnvironment(), this.dispatcher);
        if (activityListener != null) {
            activityListener.addListener(new ActivityListenerCallback(this, null));
        }
        if (observable != null) {
            observable.register(new ChangeCallback(this, null));
        }
        hostContext.setListener(this.eventTracker);
        // A config already present at startup triggers a reload with detached set to false, before
        // the data store listener is added.
        ExperimentSnapshot config = dataStore.getConfig();
        if (config != null) {
            scheduleReload(false);
        }
        dataStore.addStateListener(new DataStoreListener(this, null));
        // Resume callbacks and object-event listeners are only added while the hooks report
        // active.
        if (ApptimizeHooks.isActive()) {
            if (activityListener != null) {
                activityListener.addListener(new ActivityResumeCallback(this, null));
            }
            this.configurator.getObjectListeners().addListener(new ObjectEventListener(this, null));
        }
        // Set last, so reset only sees a fully wired tracker.
        instance = this;
        if (flag != 0) {
            BaseTask.flag = !BaseTask.flag;
        }
    }

    /** The dashboard reset its session: the views go back to the applied state. */
    static void reset() {
        ActivityViewTracker tracker = instance;
        if (tracker != null) {
            tracker.eventTracker.clearPreview();
            tracker.dispatcher.post(new ScheduleReloadTask(tracker, true));
        }
    }

    /**
     * Posted rather than run, so the reload happens on the dispatcher's schedule; detached is
     * passed through to the task.
     */
    private void scheduleReload(boolean detached) {
        this.dispatcher.post(new ScheduleReloadTask(this, detached));
    }

    /**
     * Returns an empty array for an activity that isTrackingActivity rejects. Otherwise the
     * activity tracker's JSON comes first, followed by the JSON of every cached fragment tracker,
     * not just the fragments of this activity.
     */
    public JSONArray describeActivity(Activity activity) {
        int flag = ActivityViewTracker.flag;
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        JSONArray payloads = new JSONArray();
        if (isTrackingActivity(activity)) {
            payloads.put(getActivityTracker(activity).toJson());
            for (ViewTracker viewEvent : this.fragmentViews.getAllValues()) {
                payloads.put(viewEvent.toJson());
                if (flag != 0) {
                    break;
                }
            }
        }
        return payloads;
    }

    /**
     * Returns the cached tracker for the activity or creates one with the shared id generator and
     * context, so later calls for the same activity get the same instance.
     */
    final ViewTracker getActivityTracker(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        ViewTracker entry = this.activityViews.get(activity);
        if (entry != null) {
            return entry;
        }
        ViewTracker viewEvent = ViewTracker.create(activity, this.idGenerator, this.configurator);
        this.activityViews.put(activity, viewEvent);
        return viewEvent;
    }

    /**
     * Same lazy pattern keyed by the fragment key; the activity and view are only used when the
     * tracker is first created.
     */
    ViewTracker getFragmentTracker(Activity activity, FragmentKey viewState, View view) {
        this.dispatcher.checkThread();
        ViewTracker entry = this.fragmentViews.get(viewState);
        if (entry != null) {
            return entry;
        }
        ViewTracker viewEvent = ViewTracker.create(viewState, activity, view, this.idGenerator, this.configurator);
        this.fragmentViews.put(viewState, viewEvent);
        return viewEvent;
    }

    /**
     * Keyed by the object itself; num only matters on the first call, when the tracker is created.
     */
    ViewTracker getObjectTracker(Object object, View view, Integer num) {
        this.dispatcher.checkThread();
        ViewTracker entry = this.objectViews.get(object);
        if (entry != null) {
            return entry;
        }
        ViewTracker viewEvent = ViewTracker.create(object, view, num, this.idGenerator, this.configurator);
        this.objectViews.put(object, viewEvent);
        return viewEvent;
    }

    /**
     * Lists are cached apart from trackers in the same cache. A new list starts with one
     * ActivityClassMap entry labelled strings[1] that records the activity class.
     */
    final List<AttributeItem> getActivityViewList(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        List<AttributeItem> entries = this.activityViews.getList(activity);
        if (entries != null) {
            return entries;
        }
        AttributeItem entry = new ActivityClassMap(strings[1], activity.getClass(), null, null);
        entries = new ActivityViewList(this, entry);
        this.activityViews.putList(activity, entries);
        return entries;
    }

    List<AttributeItem> getFragmentViewList(Activity activity, FragmentKey viewState) {
        this.dispatcher.checkThread();
        List<AttributeItem> entries = this.fragmentViews.getList(viewState);
        if (entries != null) {
            return entries;
        }
        // The entry records both the fragment source's class and its hosting activity's class.
        AttributeItem entry = new ActivityClassMap(strings[0], viewState.getSource().getClass(), activity.getClass(), null);
        entries = new FragmentViewList(this, entry);
        this.fragmentViews.putList(viewState, entries);
        return entries;
    }

    List<AttributeItem> getObjectViewList(Object object, Integer num) {
        this.dispatcher.checkThread();
        List<AttributeItem> entries = this.objectViews.getList(object);
        if (entries != null) {
            return entries;
        }
        // The entry records the object's class and the num it was first requested with.
        AttributeItem entry = new ActivityClassMap(strings[5], object.getClass(), null, num);
        entries = new ObjectViewList(this, entry);
        this.objectViews.putList(object, entries);
        return entries;
    }

    /**
     * Returns the source of every fragment key currently cached.
     */
    public List<Object> getFragmentObjects() {
        int flag = ActivityViewTracker.flag;
        List<Object> fragments = new ArrayList<>();
        for (FragmentKey source : this.fragmentViews.keys()) {
            fragments.add(source.getSource());
            if (flag != 0) {
                break;
            }
        }
        return fragments;
    }

    /**
     * Order is activity trackers, then fragment trackers, then object trackers.
     */
    final List<ViewTracker> getAllTrackers() {
        List<ViewTracker> entries = new ArrayList<>();
        entries.addAll(this.activityViews.getAllValues());
        entries.addAll(this.fragmentViews.getAllValues());
        entries.addAll(this.objectViews.getAllValues());
        return entries;
    }

    /**
     * Unlike the startup reload, this one is posted with detached set to true, after the
     * dispatcher's flushAll.
     */
    final void reloadAll() {
        this.dispatcher.flushAll();
        scheduleReload(true);
    }

    final void scheduleUpdate() {
        this.dispatcher.postNow(new TrackerFlushTask(this));
    }

    /**
     * optString yields an empty key when the field is missing. If the identity array is missing or
     * malformed, the JSONException is logged and no load starts, but finish still runs either way.
     */
    void handleFetchedConfig(Activity activity, JSONObject config) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        this.eventTracker.setConfigKey(config.optString(strings[3]));
        try {
            List<Identity> identities = Identity.fromJsonArray(config.getJSONArray(strings[2]));
            // Each load gets a fresh id from the generator, passed to the callback along with the
            // identities.
            this.hostContext.load(identities, new ConfigLoadCallback(this, this.idGenerator.nextId(), identities));
        } catch (JSONException e) {
            Logger.info(TAG, strings[4], e);
        }
        this.eventTracker.finish();
    }

    void handleConfigChunk(JSONObject change) {
        this.eventTracker.handleChunk(change);
    }

    /**
     * A content view without a ViewTreeObserver gets no layout or scroll listeners, and a null
     * tracker is skipped; events are finished in every case.
     */
    void attachLayoutListeners(ViewTracker viewTracker, View contentView) {
        this.dispatcher.checkThread();
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new ViewLayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollListener(this));
        }
        if (viewTracker != null) {
            viewTracker.attach(this.idGenerator);
        }
        this.eventTracker.finish();
    }

    final void flushEvents() {
        this.eventTracker.finish();
    }

    void onActivityAttached(Activity activity) {
        this.dispatcher.registerActivity(activity);
        this.dispatcher.post(new AttachTask(this));
    }

    /**
     * Only clears pending events if a list was already created for this activity.
     */
    void onActivityDetached(Activity activity) {
        List<AttributeItem> entries = this.activityViews.getList(activity);
        if (entries != null) {
            this.listenerHost.clearPendingEvents(entries);
        }
    }

    final boolean isTrackingActivity(Activity activity) {
        return !this.trackingEnabled || StorageLocator.isExplicitlyEnabled(activity);
    }

    final void onActivityResumed(Activity activity) {
        this.dispatcher.notifyResumed(activity);
    }

    void recordVisibility(Object visibility, Activity object) {
        this.visibilityStates.put(visibility, Boolean.valueOf(isTrackingActivity(object)));
    }

    /**
     * Unlike the other detach hooks, this one adds the object's entries to pending events instead
     * of clearing them.
     */
    void onObjectDetached(Object object) {
        List<AttributeItem> entries = this.objectViews.getList(object);
        if (entries != null) {
            this.listenerHost.addPendingEvents(entries);
        }
    }

    final void onObjectAttached(Object object, View parentTracker, Integer num) {
        this.dispatcher.postNow(new FragmentPageUpdateTask(this, object, parentTracker, num));
    }

    void onObjectRemoved(Object key) {
        List<AttributeItem> entries = this.objectViews.getList(key);
        if (entries != null) {
            this.listenerHost.clearPendingEvents(entries);
        }
    }

    void onFragmentViewCreated(FragmentKey viewState, View parentTracker) {
        this.dispatcher.post(new FragmentViewTask(this, viewState, parentTracker));
    }

    /**
     * Pending events are cleared before the detach task is posted.
     */
    void onFragmentDetached(FragmentKey viewState) {
        List<AttributeItem> entries = this.fragmentViews.getList(viewState);
        if (entries != null) {
            this.listenerHost.clearPendingEvents(entries);
        }
        this.dispatcher.post(new FragmentDetachTask(this, viewState));
    }
}
