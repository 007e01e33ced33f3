package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the host's EGL entry point. Robolectric leaves javax.* classes to the JVM's class
 * path, where Android's EGLContext reaches a native EGL that is not there, so a Robolectric shadow
 * cannot replace it; this class comes first on the test class path instead. getEGL() gives an EGL
 * whose every call succeeds on a display, config, context and surface that draw nothing.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (method.getName().equals("eglChooseConfig")) {
                    ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                    ((int[]) args[4])[0] = 1;
                }
                if (type == boolean.class) return true;
                if (type == int.class) return EGL10.EGL_SUCCESS;
                if (type == EGLDisplay.class) return new EGLDisplay() { };
                if (type == EGLSurface.class) return new EGLSurface() { };
                if (type == EGLContext.class) return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return null;
                    }
                };
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
