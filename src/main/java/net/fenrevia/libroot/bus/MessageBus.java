/*
 * Process-wide event bus. getInstance lazily makes one instance under a class lock, and post
 * pushes an object into a serialized PublishSubject. This lets post be called from several
 * threads, and each subscriber gets only the events posted after it subscribed.
 */
package net.fenrevia.libroot.bus;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 应用内的消息总线：post 的对象发给当时的订阅者
 */
public class MessageBus {

    private static volatile MessageBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        if (null == instance) {
            synchronized (MessageBus.class) {
                if (null == instance) {
                    instance = new MessageBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
