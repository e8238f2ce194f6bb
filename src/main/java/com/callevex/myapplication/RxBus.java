package com.callevex.myapplication;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

//a simple event bus for communicating with activities, fragments and layers of your application

public class RxBus {

    /**
     * One subject for the whole process. It holds the latest message, which every new subscriber
     * receives first.
     */
    private static final BehaviorSubject<Object> behaviorSubject= BehaviorSubject.create();
    public static final Disposable subscribe( @NonNull Consumer<Object> consumer)
    {
        return behaviorSubject.subscribe(consumer);
    }

    public static void publish (@NonNull Object message)
    {
        // Delivered at once to current subscribers on the caller's thread.
        behaviorSubject.onNext(message);
    }
}
