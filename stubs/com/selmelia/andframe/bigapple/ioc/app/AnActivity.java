// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.ioc.app;

import android.app.Activity;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Activity base that binds the @InjectView / @InjectParamThis fields of the concrete class and its
 * superclasses (up to this class) as soon as the layout is set, so they are usable right after
 * setContentView returns.
 */
public class AnActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectFields();
    }

    private void injectFields() {
        for (Class<?> c = getClass(); c != null && c != AnActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                InjectParamThis injectParamThis = field.getAnnotation(InjectParamThis.class);
                if (injectView == null && injectParamThis == null) {
                    continue;
                }
                Object target = Modifier.isStatic(field.getModifiers()) ? null : this;
                try {
                    field.setAccessible(true);
                    if (injectView != null) {
                        field.set(target, findViewById(injectView.value()));
                    } else {
                        field.set(target, newInstanceWithThis(injectParamThis.value()));
                    }
                } catch (Exception e) {
                    throw new RuntimeException("Cannot inject field " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private Object newInstanceWithThis(Class<?> type) throws Exception {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] paramTypes = constructor.getParameterTypes();
            if (paramTypes.length == 1 && paramTypes[0].isInstance(this)) {
                return constructor.newInstance(this);
            }
        }
        throw new NoSuchMethodException(type.getName() + " has no public constructor taking " + getClass().getName());
    }
}
