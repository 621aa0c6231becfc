package cn.alvarel.alvarel2bv3;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the services the app starts, as Android would (Robolectric only records the startService calls): one
 * instance of a service for all its starts, whose binder the app's bindService gets; an IntentService handles
 * each intent it is started with. Only the service classes given run; the others' starts are dropped.
 */
public class AppServices {

    /**
     * Only these classes run; the starts of any other service are still taken off Robolectric's
     * queue, so they are dropped rather than left for later.
     */
    private final List<Class<? extends Service>> types;
    /**
     * One controller per service class, so repeated starts reach the same instance. Insertion
     * order means stop() destroys services in the order they were first created.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * Counts every start, IntentService ones included, so each startCommand gets a larger id than
     * the one before.
     */
    private int startId;

    @SafeVarargs
    public AppServices(Class<? extends Service>... types) {
        this.types = new ArrayList<>(Arrays.asList(types));
    }

    /** Starts (or creates and starts) the services asked for since the last call. */
    public void run() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // getNextStartedService removes what it returns, so each recorded start runs once. The
        // loop also drains starts that the services make while they run.
        while ((intent = app.getNextStartedService()) != null) {
            for (Class<? extends Service> type : types) {
                // An intent with no component names no class, so it matches nothing and is
                // dropped.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    start(type, intent);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Service> void start(Class<T> type, Intent intent) {
        startId++;
        if (IntentService.class.isAssignableFrom(type)) {
            // A fresh IntentService is built for each intent and destroyed after it, so no state
            // is kept between intents and none enters the running map.
            Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            return;
        }
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            running.put(type, controller);
            // The binder is registered only when the service is first created, against that first
            // start's intent; later bindService calls with an equal intent get the same binder.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), controller.get().onBind(intent));
        }
        // Flags are 0, and the id is this start's count.
        controller.startCommand(0, startId);
    }

    /** Waits as AppDriver.waitUntil does, running the services the app starts meanwhile. */
    public void waitUntil(AppDriver app, String what, BooleanSupplier condition) {
        app.waitUntil(what, () -> {
            run();
            return condition.getAsBoolean();
        });
    }

    /** Destroys the running services, as Android does when the app ends. */
    public void stop() {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        running.clear();
    }
}
