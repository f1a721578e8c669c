/*
 * Stand-in for the view-injection library the app was written against (not served by any registry):
 * written from the app's own uses. @ContentView sets the layout, @ViewInject binds fields by id,
 * @OnClick / @OnItemClick / @OnItemSelected bind methods as listeners of the views with those ids.
 */
package me.xiaonian.android.ioc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;
import me.xiaonian.android.ioc.event.OnItemSelected;

/**
 * Walks the target's class and its superclasses, stopping at the first class whose name starts
 * with "android". Annotated fields get whatever findViewById returns under the root, which is null
 * for an id that is not there. Listeners are set only on views that are found. An exception thrown
 * by a handler reaches the caller unwrapped.
 */
public class ViewInjectUtils {

    /** Sets the activity's layout from its @ContentView, then binds its views and events. */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject((Object) activity, activity.getWindow().getDecorView());
    }

    /** Inflates the view's @ContentView into it, then binds its views and events. */
    public static void inject(Context context, View view) {
        ContentView contentView = view.getClass().getAnnotation(ContentView.class);
        if (contentView != null && view instanceof ViewGroup) {
            LayoutInflater.from(context).inflate(contentView.value(), (ViewGroup) view, true);
        }
        inject((Object) view, view);
    }

    /** Binds the target's annotated fields and methods to the views found under root. */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                method.setAccessible(true);
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(v -> call(method, target, v));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    AdapterView.OnItemClickListener listener =
                            (parent, v, position, id) -> call(method, target, parent, v, position, id);
                    for (int id : onItemClick.value()) {
                        setListener(root.findViewById(id), "setOnItemClickListener",
                                AdapterView.OnItemClickListener.class, listener);
                    }
                }
                OnItemSelected onItemSelected = method.getAnnotation(OnItemSelected.class);
                if (onItemSelected != null) {
                    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            call(method, target, parent, v, position, id);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    for (int id : onItemSelected.value()) {
                        setListener(root.findViewById(id), "setOnItemSelectedListener",
                                AdapterView.OnItemSelectedListener.class, listener);
                    }
                }
            }
        }
    }

    /** Item listeners are set by name, so that list wrappers such as pull-to-refresh lists take them too. */
    private static <L> void setListener(View view, String setter, Class<L> type, L listener) {
        if (view != null) {
            try {
                view.getClass().getMethod(setter, type).invoke(view, listener);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void call(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
