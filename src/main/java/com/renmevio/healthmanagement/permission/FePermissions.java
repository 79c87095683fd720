/*
 * Runs one runtime-permission request for an Activity or support Fragment and routes its outcome.
 * The builder methods fill the fields. request() then stores the rationale in a static map keyed
 * by host class and request code, finds the missing permissions, and either calls the host's
 * @PermissionGranted method through reflection at once or asks the system for the missing ones.
 * The host must forward its onRequestPermissionsResult to one of the static overloads. These
 * rebuild the same key, so a denial listener gets the stored rationale, and a grant runs the
 * annotated method.
 */
package com.renmevio.healthmanagement.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime-permission request for an Activity or a support Fragment:
 * with(host).permissions(...).rationaleMessage(...).requestCode(...).request().
 * Once the permissions are granted (at once or in the host's onRequestPermissionsResult) the
 * host's method annotated with @PermissionGranted(requestCode) is called; a denial goes to the
 * listener the host passes, together with the rationale message of that request.
 */
public class FePermissions {

    /**
     * Denial callback for the overloads that take this listener; a grant is reported only by
     * running the annotated method.
     */
    public interface OnRequestPermissionDeniedListener {
        void onRequestPermissionDenied(int requestCode, String[] permissions, int[] grantResults, String deniedMessage);
    }

    /**
     * Used only by the Activity overload, which reports both outcomes; on success the annotated
     * method has already run when onPermissionsRequestSuccess is called.
     */
    public interface OnPermissionsRequestListener {
        void onPermissionsRequestSuccess(int requestCode);

        void onPermissionsRequestFailed(int requestCode, String[] permissions, int[] grantResults, String deniedMessage);
    }

    /** Rationale of the last request, per host class and request code. */
    private static final Map<String, String> RATIONALES = new HashMap<>();

    /**
     * The host, an Activity or a support Fragment; only the two with() factories set it, so the
     * casts in request() hold.
     */
    private final Object target;
    /**
     * Starts empty, so request() without permissions(...) finds nothing missing and goes straight
     * to the granted method.
     */
    private String[] permissions = new String[0];
    private String rationaleMessage;
    private int requestCode;

    private FePermissions(Object target) {
        this.target = target;
    }

    public static FePermissions with(Activity activity) {
        return new FePermissions(activity);
    }

    public static FePermissions with(Fragment fragment) {
        return new FePermissions(fragment);
    }

    public FePermissions permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public FePermissions rationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public FePermissions requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Asks only for the permissions not granted yet; with none missing the granted method runs now.
     */
    public void request() {
        // Stored before the check so the rationale is there when the system's answer comes back.
        // The key holds only the class name and code: a host class a.b.Host with code 3 gives
        // "a.b.Host#3". Two hosts of one class that use the same code share one entry, and the
        // later request wins.
        RATIONALES.put(key(target, requestCode), rationaleMessage);
        // A Fragment's permissions are checked against the context of the Activity it is attached
        // to.
        Context context = target instanceof Activity ? (Activity) target : ((Fragment) target).getActivity();
        List<String> missing = new ArrayList<>();
        // Example: with CAMERA granted and READ_EXTERNAL_STORAGE not, only READ_EXTERNAL_STORAGE
        // is requested, so the answer's arrays hold just that one permission.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invokeGranted(target, requestCode);
            return;
        }
        String[] request = missing.toArray(new String[missing.size()]);
        // A Fragment asks through its own requestPermissions, so the answer reaches the Fragment's
        // onRequestPermissionsResult.
        if (target instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) target, request, requestCode);
        } else {
            ((Fragment) target).requestPermissions(request, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, OnPermissionsRequestListener listener) {
        if (grantResults.length == 0) {
            return; // the request was interrupted: no answer yet
        }
        // The annotated method runs before the listener's success callback, so the listener
        // already sees its effects.
        if (allGranted(grantResults)) {
            invokeGranted(activity, requestCode);
            listener.onPermissionsRequestSuccess(requestCode);
        } else {
            // The rationale comes from the map filled by request(); it is null if no request with
            // this host class and code ran in this process.
            listener.onPermissionsRequestFailed(requestCode, permissions, grantResults, rationale(activity, requestCode));
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, OnRequestPermissionDeniedListener listener) {
        dispatch(activity, requestCode, permissions, grantResults, listener);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults, OnRequestPermissionDeniedListener listener) {
        dispatch(fragment, requestCode, permissions, grantResults, listener);
    }

    /**
     * Shared by the Activity and Fragment overloads that take the denial-only listener.
     */
    private static void dispatch(Object target, int requestCode, String[] permissions, int[] grantResults,
                                 OnRequestPermissionDeniedListener listener) {
        if (grantResults.length == 0) {
            return; // the request was interrupted: no answer yet
        }
        if (allGranted(grantResults)) {
            invokeGranted(target, requestCode);
        } else {
            listener.onRequestPermissionDenied(requestCode, permissions, grantResults, rationale(target, requestCode));
        }
    }

    /**
     * One refused entry makes the whole request a denial. An empty array would count as granted,
     * but the callers return on length 0 before calling this.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String key(Object target, int requestCode) {
        return target.getClass().getName() + "#" + requestCode;
    }

    private static String rationale(Object target, int requestCode) {
        return RATIONALES.get(key(target, requestCode));
    }

    /**
     * Calls the no-argument method of the target (or of its app superclasses) annotated with
     * @PermissionGranted(requestCode); the nearest class's method wins.
     */
    private static void invokeGranted(Object target, int requestCode) {
        // Walks from the runtime class up through its superclasses and stops at the first class
        // whose name starts with android. or java. That finds annotated methods in app base
        // classes without scanning framework classes. If no method matches, nothing is called and
        // no error is raised.
        for (Class<?> cls = target.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                PermissionGranted granted = method.getAnnotation(PermissionGranted.class);
                // A method must carry this request code and take no arguments. If one class has
                // several such methods, which one runs depends on getDeclaredMethods order, which
                // Java leaves unspecified.
                if (granted != null && granted.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        // Lets private annotated methods be called.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // The exception thrown inside the granted method is rethrown as the cause
                        // of a RuntimeException, not as an InvocationTargetException.
                        throw new RuntimeException(e.getCause());
                    }
                    // Only the first match runs, so a subclass method hides a superclass method
                    // with the same code.
                    return;
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
