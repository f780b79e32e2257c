package com.alnovo.android.base_library.data;

/**
 * Holds the service the application registers, for fragments and view models to use.
 */
public class ServiceLocator {

    private static final ServiceLocator instance = new ServiceLocator();

    private Object service;
    private Object model;

    /**
     * @param model what view models get as their model; null means the service itself
     */
    public static void register(Object service, Object model) {
        instance.service = service;
        instance.model = model;
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public static ServiceLocator get() {
        return instance;
    }

    public Object getDefault() {
        return service;
    }

    public Object getService() {
        return service;
    }

    public Object getProvider() {
        return service;
    }

    public Object getModel() {
        return model != null ? model : service;
    }
}
