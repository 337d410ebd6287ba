// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, boolean receiveCanceled, boolean guessed, Consumer<Event> action) {
    }

    private final List<List<Listener>> byPriority = List.of(new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>(),
            new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>());

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event argument");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], false, e -> invoke(m, receiver, e));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException re) throw re;
            if (ex.getCause() instanceof Error err) throw err;
            throw new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // When TypeResolver cannot resolve the consumer's event type, this stub files the listener
        // under Event and later swallows the ClassCastException it throws on other events; Forge's
        // addListener throws IllegalStateException instead.
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        boolean guessed = type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type);
        addListenerOf(EventPriority.NORMAL, false, guessed ? Event.class : type, guessed, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        addListenerOf(priority, receiveCancelled, eventType, false, consumer);
    }

    @SuppressWarnings("unchecked")
    private void addListenerOf(EventPriority priority, boolean receiveCanceled, Class<?> type, boolean guessed, Consumer<?> consumer) {
        add(priority, receiveCanceled, type, guessed, (Consumer<Event>) consumer);
    }

    private void add(EventPriority priority, boolean receiveCanceled, Class<?> type, boolean guessed, Consumer<Event> action) {
        byPriority.get(priority.ordinal()).add(new Listener(type, receiveCanceled, guessed, action));
    }

    @Override
    public boolean post(Event event) {
        for (List<Listener> listeners : byPriority) {
            for (Listener l : listeners) {
                // Handlers run from highest priority down, then in the order they were added. An
                // exception from a handler leaves post directly here, whereas Forge first passes
                // it to the bus's exception handler and then rethrows it.
                if (!l.type().isInstance(event) || (event.isCanceled() && !l.receiveCanceled())) continue;
                if (!l.guessed()) {
                    l.action().accept(event);
                    continue;
                }
                try {
                    l.action().accept(event);
                } catch (ClassCastException ignored) {
                }
            }
        }
        return event.isCanceled();
    }
}
