// Stand-in for the loader's event bus: not part of the mod jar.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    public static class EventBus {
        private final List<Object> listeners = new CopyOnWriteArrayList<>();

        /**
         * Unlike Forge, passing a Class registers none of its static handlers, because post scans
         * only the listener's own class.
         */
        public void register(Object listener) {
            listeners.add(listener);
        }

        /** Calls each registered public @SubscribeEvent method whose one parameter accepts the event. */
        public void post(Object event) {
            for (Object listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }
}
