/*
 * Serves as the click source and click point provider of one manager's requests. attachContainer
 * sets where the ad goes, and attachActivity wraps the activity window's callback in a dynamic
 * proxy that notes each touch before passing every call on unchanged. Touch points are kept only
 * while a container is attached, and getClickPoints yields a pair only after a full down and up.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The click source every request of a SplashAdManager gets: the container the chosen ad shows in,
 * the app's optional click view, and the touch down and up points relative to the container. The
 * ad's own views take the touches, so the points are read where the activity's window hands each
 * touch on (its Window.Callback).
 */
public class DefaultAdCreator implements AdClickSource, ClickPointsProvider {
    public ViewGroup container;
    public View customClickView;
    public Activity activity;
    private PointF downPoint;
    private PointF upPoint;

    public void attachContainer(ViewGroup container, View customClickView) {
        this.container = container;
        this.customClickView = customClickView;
    }

    public void attachActivity(Activity activity) {
        // Skips an activity already attached, so its callback is not wrapped a second time around
        // the existing proxy.
        if (this.activity == activity) {
            return;
        }
        this.activity = activity;
        // The callback in place now is captured once; every proxied method, touch or not, is
        // invoked on it with the same arguments and its result returned.
        final Window.Callback callback = activity.getWindow().getCallback();
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[]{Window.Callback.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("dispatchTouchEvent".equals(method.getName())) {
                            // Runs before the original dispatch, so the point is recorded even
                            // when a view consumes the touch.
                            onTouch((MotionEvent) args[0]);
                        }
                        try {
                            return method.invoke(callback, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the callback's own exception rather than the reflection
                            // wrapper, so callers see what the wrapped callback threw.
                            throw e.getCause();
                        }
                    }
                }));
    }

    private void onTouch(MotionEvent event) {
        if (container == null) {
            return;
        }
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // Raw screen coordinates minus the container's screen position, e.g. a touch at raw x 300
        // over a container at x 100 gives x 200.
        PointF point = new PointF(event.getRawX() - location[0], event.getRawY() - location[1]);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new down clears the old up point, so a touch still in progress reads as no click.
            downPoint = point;
            upPoint = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upPoint = point;
        }
    }

    @Override
    public PointF[] getClickPoints() {
        // Null before the first full touch and between a down and its up.
        if (downPoint == null || upPoint == null) {
            return null;
        }
        return new PointF[]{downPoint, upPoint};
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public View getCustomClickView() {
        return customClickView;
    }
}
