/*
 * App-wide publish point: postEvent wraps a code and a value in an Event and pushes it into one
 * static subject. A PublishSubject hands each event only to observers subscribed at that moment,
 * so an event posted while nobody listens is lost. The serialized wrapper lets postEvent be called
 * from several threads at once.
 */
package net.cylalix.app.eyu.recast.rx;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event stream. Each event carries a code that tells subscribers what it is about.
 */
public class RxBus {
    private static final Subject<Object, Object> BUS = new SerializedSubject<>(PublishSubject.create());

    public static class Event {
        public final int code;
        public final Object value;

        /**
         * Package-private, so code outside this package gets Events only through postEvent.
         */
        Event(int code, Object value) {
            this.code = code;
            this.value = value;
        }
    }

    public static void postEvent(int code, Object value) {
        BUS.onNext(new Event(code, value));
    }
}
