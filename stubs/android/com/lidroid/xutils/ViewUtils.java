// Stands in for xUtils 2.x (com.lidroid.xutils): binds @ContentView, @ViewInject, @OnClick and @OnItemClick by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Only the members declared by the handler's own class are scanned, not those of its superclasses.
 * Ids with no view are skipped, leaving the field or view as it was.
 */
public class ViewUtils {

    /** The handler whose @ContentView layout is being set; its setContentView may inject again. */
    private static Object settingContentView;

    /** Injects into the view itself, looking ids up below it. */
    public static void inject(View view) {
        inject(view, view, null);
    }

    public static void inject(Activity activity) {
        inject(activity, null, activity);
    }

    /** Injects into handler (a fragment, a popup...), looking ids up below root. */
    public static void inject(Object handler, View root) {
        inject(handler, root, null);
    }

    private static void inject(Object handler, View root, Activity activity) {
        // A setContentView that injects by itself calls back here while the outer injection, which
        // binds once the layout is set, is still running.
        if (handler == settingContentView) {
            return;
        }
        Class<?> type = handler.getClass();
        ContentView contentView = type.getAnnotation(ContentView.class);
        if (contentView != null) {
            Object outer = settingContentView;
            settingContentView = handler;
            try {
                type.getMethod("setContentView", int.class).invoke(handler, contentView.value());
            } catch (Throwable e) {
                LogUtils.e("setContentView failed: " + e);
            } finally {
                settingContentView = outer;
            }
        }

        for (Field field : type.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View view = find(root, activity, viewInject.value());
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Throwable e) {
                    LogUtils.e("cannot inject " + field + ": " + e);
                }
            }
        }

        // Only OnClick and OnItemClick are bound here, while xUtils also binds its other event
        // annotations such as OnLongClick.
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = find(root, activity, id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, handler, v));
                    }
                }
            }
            OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
            if (onItemClick != null) {
                method.setAccessible(true);
                for (int id : onItemClick.value()) {
                    View view = find(root, activity, id);
                    if (view instanceof AdapterView) {
                        ((AdapterView<?>) view).setOnItemClickListener(
                                (parent, v, position, rowId) -> invoke(method, handler, parent, v, position, rowId));
                    }
                }
            }
        }
    }

    private static View find(View root, Activity activity, int id) {
        return root != null ? root.findViewById(id) : activity.findViewById(id);
    }

    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
