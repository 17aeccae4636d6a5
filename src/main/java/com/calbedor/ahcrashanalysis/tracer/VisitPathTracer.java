/*
 * AspectJ aspect whose advice runs before onCreate and onResume executions matched by the
 * pointcuts for Activity and Fragment types. Overrides that call super reach the advice once for
 * each overriding class, so doOnMethodBefore picks a single declaring class per object. It walks
 * the target's superclasses to find either a traced base class named in AHCrashAnalysis or an
 * Android framework base. Matching create calls add the object's class name to VisitPathQueue, and
 * both create and resume events notify PluginStartupManager.
 */
package com.calbedor.ahcrashanalysis.tracer;

import android.app.Activity;
import android.app.Fragment;
import android.app.TabActivity;
import android.preference.PreferenceActivity;
import androidx.fragment.app.FragmentActivity;

import com.calbedor.ahcrashanalysis.AHCrashAnalysis;
import com.calbedor.ahcrashanalysis.PluginStartupManager;
import com.calbedor.ahcrashanalysis.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * <p>
 * 页面最近访问轨迹
 * 能够记录下用户启动+跳转的page
 * </p>
 */
@Aspect
public class VisitPathTracer {

    // pointcut params
    private static final String POINTCUT_ACTIVITY_METHOD_ONCREATE = "execution(void *..*.Activity.onCreate(android.os.Bundle))";
    private static final String POINTCUT_ACTIVITY_METHOD_ONRESUME = "execution(void *..*.Activity.onResume())";
    private static final String POINTCUT_FRAGMENT_METHOD_ONCREATE = "execution(void *..*.Fragment.onCreate(android.os.Bundle))";
    private static final String POINTCUT_FRAGMENT_METHOD_ONRESUME = "execution(void *..*.Fragment.onResume())";

    // Android系统基类，向上查找父类时到此为止
    private static final List<String> ANDR_ACTIVITIES = new ArrayList<String>();
    private static final List<String> ANDR_FRAGMENTS = new ArrayList<String>();
    static {
        ANDR_ACTIVITIES.add(Activity.class.getName());
        ANDR_ACTIVITIES.add(FragmentActivity.class.getName());
        ANDR_ACTIVITIES.add("android.support.v7.app.ActionBarActivity");
        ANDR_ACTIVITIES.add("android.support.v7.app.AppCompatActivity");
        ANDR_ACTIVITIES.add(TabActivity.class.getName());
        ANDR_ACTIVITIES.add(PreferenceActivity.class.getName());

        ANDR_FRAGMENTS.add(Fragment.class.getName());
        ANDR_FRAGMENTS.add(androidx.fragment.app.Fragment.class.getName());
    }

    /**
     * METHOD TYPE
     */
    private static enum MethodType {
        CREATE, RESUME;
    }

    /**
     * Singleton aspect instance, created in the static initializer below. If creation fails, the
     * failure is stored and aspectOf rethrows it as the cause of NoAspectBoundException.
     */
    public static VisitPathTracer ajc$perSingletonInstance = null;
    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable fault) {
            ajc$initFailureCause = fault;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new VisitPathTracer();
    }

    public static VisitPathTracer aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.calbedor.ahcrashanalysis.tracer.VisitPathTracer", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @Pointcut(POINTCUT_ACTIVITY_METHOD_ONCREATE)
    public void activityMethodOnCreate() {

    }

    @Pointcut(POINTCUT_ACTIVITY_METHOD_ONRESUME)
    public void activityMethodOnResume() {

    }

    @Pointcut(POINTCUT_FRAGMENT_METHOD_ONCREATE)
    public void fragmentMethodOnCreate() {

    }

    @Pointcut(POINTCUT_FRAGMENT_METHOD_ONRESUME)
    public void fragmentMethodOnResume() {

    }

    @Before("activityMethodOnCreate()")
    public void onActivityCreateBefore(JoinPoint joinPoint) throws Throwable {
        doOnMethodBefore(MethodType.CREATE, joinPoint, AHCrashAnalysis.getInstance().getTraceActivities(), ANDR_ACTIVITIES);
    }

    @Before("activityMethodOnResume()")
    public void onActivityResumeBefore(JoinPoint joinPoint) throws Throwable {
        doOnMethodBefore(MethodType.RESUME, joinPoint, AHCrashAnalysis.getInstance().getTraceActivities(), ANDR_ACTIVITIES);
    }

    @Before("fragmentMethodOnCreate()")
    public void onFragmentCreateBefore(JoinPoint joinPoint) throws Throwable {
        doOnMethodBefore(MethodType.CREATE, joinPoint, AHCrashAnalysis.getInstance().getTraceFragments(), ANDR_FRAGMENTS);
    }

    @Before("fragmentMethodOnResume()")
    public void onFragmentResumeBefore(JoinPoint joinPoint) throws Throwable {
        doOnMethodBefore(MethodType.RESUME, joinPoint, AHCrashAnalysis.getInstance().getTraceFragments(), ANDR_FRAGMENTS);
    }

    @SuppressWarnings("rawtypes")
    private void doOnMethodBefore(MethodType methodType, JoinPoint joinPoint, List<String> autoSupClasses, List<String> andrSupClasses) {
        // currClass is the runtime class of the object. realClass is the class whose method body
        // is executing, which for a super call is an ancestor.
        Class currClass = joinPoint.getTarget().getClass();
        Class realClass = joinPoint.getSignature().getDeclaringType();
        boolean subBase = false;
        Class lastSuperClass = currClass;
        Class currSuperClass = currClass.getSuperclass();
        // Example: for MainActivity extends BaseActivity extends Activity with no traced names,
        // the walk sets lastSuperClass to BaseActivity and stops at Activity. Only BaseActivity's
        // execution then records "MainActivity".
        while (currSuperClass != null) {
            if (autoSupClasses.contains(currSuperClass.getName())) {
                subBase = true;
                break;
            }
            if (andrSupClasses.contains(currSuperClass.getName())) {
                break;
            }
            lastSuperClass = currSuperClass; // 中间类-用于判断
            currSuperClass = currSuperClass.getSuperclass();
        }
        String curMethod = joinPoint.getSignature().getName();
        LogUtil.d("aspectj", "#exec " + realClass.getName() + " " + curMethod);
        // When a traced base class is in the hierarchy, only executions declared in a traced class
        // are recorded.
        if (subBase) {
            if (autoSupClasses.contains(realClass.getName())) {
                LogUtil.i("aspectj", "##exec " + currClass.getName() + " " + curMethod);
                // Only create events enter the visit path, while PluginStartupManager is notified
                // on create and on resume alike.
                if (methodType == MethodType.CREATE) {
                    VisitPathQueue.getInstance().putVisitPathItem(currClass.getName());
                }
                Object currentObj = joinPoint.getTarget();
                if (currentObj instanceof Activity) {
                    PluginStartupManager.getInstance().onActivityCreate(currentObj.getClass().getName());
                } else if (currentObj instanceof Fragment || joinPoint.getTarget() instanceof androidx.fragment.app.Fragment) {
                    PluginStartupManager.getInstance().onFragmentCreate(currentObj.getClass().getName());
                }
            }
        } else {
            // Without a traced base, only the topmost class below the framework base records. If
            // the target's direct superclass is a framework class, that is the target's own class.
            if (realClass.getName().equals(lastSuperClass.getName())) {
                LogUtil.i("aspectj", "##exec " + currClass.getName() + " " + curMethod);
                if (methodType == MethodType.CREATE) {
                    VisitPathQueue.getInstance().putVisitPathItem(currClass.getName());
                }
                Object currentObj = joinPoint.getTarget();
                if (currentObj instanceof Activity) {
                    PluginStartupManager.getInstance().onActivityCreate(currentObj.getClass().getName());
                } else if (currentObj instanceof Fragment || joinPoint.getTarget() instanceof androidx.fragment.app.Fragment) {
                    PluginStartupManager.getInstance().onFragmentCreate(currentObj.getClass().getName());
                }
            }
        }
    }

}
