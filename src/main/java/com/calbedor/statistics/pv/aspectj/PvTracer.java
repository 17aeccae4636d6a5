/*
 * Records page-view timing for activities and fragments whose runtime class falls under two
 * package prefixes, using AspectJ advice woven around lifecycle, visibility and network-callback
 * methods. After onCreate, a PvEntity is chosen from a cached map by class name and by matching
 * the page's launch parameters against each entry's expression. It is then cloned and attached to
 * the page through PvListener.setPvEntity, and later advice reads it back with getPvEntity. Views
 * start with PvCore.beginPv and end with PvCore.endPv, and the entity's started, paused and
 * requestSuccess flags keep those calls paired. Entities with a URL wait for a matching
 * afterOnReceiveData before starting. setMenuVisibility, onResume and onPause then end or restart
 * the view as the page hides or shows; setMenuVisibility works on the caller's thread, and the
 * other three advice methods hand their work to ThreadPool after the original method runs.
 */
package com.calbedor.statistics.pv.aspectj;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.statistics.pv.Interface.PvListener;
import com.calbedor.statistics.pv.Interface.PvParamListener;
import com.calbedor.statistics.pv.Interface.PvServantListener;
import com.calbedor.statistics.pv.PvCore;
import com.calbedor.statistics.pv.db.PvTable;
import com.calbedor.statistics.pv.entity.PvEntity;
import com.calbedor.statistics.pv.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * The AspectJ weaver binds each advice method below through its pointcut string.
 */
@Aspect
public class PvTracer {


    // 切入点definition
    private static final String POINTCUT_onCreate = "execution(* *.onCreate(android.os.Bundle))&& within(com.calbedor.mainlib..*)";

    /**
     * Wraps any onCreate(Bundle) executing inside com.calbedor.mainlib packages; proceed runs
     * first, so tracking sees the page after its own onCreate has finished.
     */
    @Around(POINTCUT_onCreate)
    public void Pointcut_onCreate(final ProceedingJoinPoint joinPoint) throws Throwable {
        joinPoint.proceed();
        // getThis returns null for a static join point, and such calls are ignored.
        final Object thisObject = joinPoint.getThis();
        if (thisObject == null) {
            return;
        }
        // getClass gives the runtime class, so a subclass declared in a tracked package passes
        // even though the advised code lies in mainlib.
        if (!isAuthPlugin(thisObject.getClass().getName())) {
            return;
        }
        // The lookup, which may read the database, runs on a pool thread; the captured page object
        // is read there later.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                PvCore.printTestLog(thisObject.getClass().getName() + "  onCreate before");
                PvListener page = null;
                // Pages that are not PvListener have nowhere to store an entity, so nothing is
                // recorded for them.
                if (PvListener.class.isAssignableFrom(thisObject.getClass())) {
                    page = (PvListener) thisObject;
                }
                if (page != null) {

                    Map<String, String> paramsMap = null;
                    Map<String, String> contentIdMap = null;
                    if (PvParamListener.class.isAssignableFrom(thisObject.getClass())) {
                        PvParamListener pvListener = (PvParamListener) thisObject;
                        paramsMap = pvListener.getPvArgs();
                        contentIdMap = pvListener.getPvContentId();
                    }

                    // param is the text matched against entity expressions: fragment arguments, or
                    // an activity's data URI query, or else its extras.
                    String param = "";
                    if (Fragment.class.isAssignableFrom(thisObject.getClass())) {
                        Fragment fragment = (Fragment) thisObject;
                        Bundle bundle = fragment.getArguments();
                        param = generateParam(bundle);
                    } else if (Activity.class.isAssignableFrom(thisObject.getClass())) {
                        Activity activity = (Activity) thisObject;
                        Uri uri = activity.getIntent().getData();
                        if (uri != null) {
                            param = uri.getQuery();
                        } else {
                            // Any exception while reading extras leaves param as "".
                            try {
                                Bundle bundle = activity.getIntent().getExtras();
                                param = generateParam(bundle);
                            } catch (Exception e) {

                            }
                        }

                    }

                    // getQuery returns null for a URI without a query, so param is normalised to
                    // "" before matching.
                    if (param == null) {
                        param = "";
                    }

                    // The event map is loaded lazily from PvTable on first use and cached in
                    // PvCore; a null result leaves the page without an entity.
                    if (PvCore.getPvEventMap() == null) {
                        PvCore.printTestLog("map0 is null");
                        HashMap<String, ArrayList<PvEntity>> map = PvTable.getAllPvEntity(PvCore.getApplicationContext());
                        if (map == null) {
                            PvCore.printTestLog("map1 is null");
                            return;
                        }
                        PvCore.printTestLog("map1 is not null");
                        PvCore.setPvEventMap(map);
                    }
                    // Re-reads the cache after the lazy load and stops if it is still null.
                    if (PvCore.getPvEventMap() == null) {
                        PvCore.printTestLog("map2 is not null");
                        return;
                    }

                    String classPath = thisObject.getClass().getName();
                    // Entries are keyed by fully qualified runtime class name; a missing key means
                    // the page is not tracked.
                    ArrayList<PvEntity> eventList = PvCore.getPvEventMap().get(classPath);
                    if (eventList == null) {
                        return;
                    }
                    PvEntity fallbackEntity = null;
                    PvEntity pvEntity = null;
                    // The first entry whose expression matches the whole param wins, and an empty
                    // expression marks a fallback (the last such entry before a match is kept);
                    // with entries "id=\d+" and "", param "id=7" picks the first and "t=1" picks
                    // the fallback.
                    for (PvEntity entity : eventList) {
                        String regEx = entity.getExpression();
                        if (TextUtils.isEmpty(regEx)) {
                            fallbackEntity = entity;
                        }
                        if (Pattern.matches(regEx, param)) {
                            pvEntity = entity;
                            break;
                        }
                    }

                    if (pvEntity == null) {
                        pvEntity = fallbackEntity;
                    }

                    // The setters below act on a clone, so the per-page flags, class name and
                    // merged maps go on the clone rather than the cached entry.
                    if (pvEntity != null) {
                        PvEntity pvEntityClone = null;
                        try {
                            pvEntityClone = (PvEntity) pvEntity.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // If clone throws CloneNotSupportedException the clone stays null, and the
                        // page gets no entity.
                        if (pvEntityClone == null) {
                            PvCore.printTestLog("pvEntityClone=null");
                            return;
                        }
                        if (paramsMap != null)
                            pvEntityClone.getParamsMap().putAll(paramsMap);
                        if (contentIdMap != null)
                            pvEntityClone.getContentIdMap().putAll(contentIdMap);
                        pvEntityClone.setClassName(thisObject.getClass().getName());
                        // An empty URL means no response is awaited, so the entity counts as
                        // loaded and begins at once; a fragment begins only while its menu is
                        // visible. A non-empty URL leaves it unstarted until afterOnReceiveData.
                        if (TextUtils.isEmpty(pvEntityClone.getUrl())) {
                            pvEntityClone.setRequestSuccess(true);
                            if (Fragment.class.isAssignableFrom(thisObject.getClass())) {
                                Fragment fragment = (Fragment) thisObject;
                                if (fragment.isMenuVisible()) {
                                    PvCore.beginPv(pvEntityClone);
                                    pvEntityClone.setStarted(true);
                                }
                            } else if (Activity.class.isAssignableFrom(thisObject.getClass())) {
                                PvCore.beginPv(pvEntityClone);
                                pvEntityClone.setStarted(true);
                            }
                        }
                        // The entity is attached even when not started, so that later advice can
                        // begin it.
                        page.setPvEntity(pvEntityClone);
                        PvCore.printTestLog(thisObject.getClass().getName() + "  onCreate after");
                    }

                }
            }
        });

    }


    /** Only classes of these packages are tracked. */
    private boolean isAuthPlugin(String classPath) {

        boolean result = false;
        // A null or empty class name is rejected.
        if (!TextUtils.isEmpty(classPath)) {
            // Plain prefix test, so a name such as "com.calbedor.main.meX" also passes.
            if (classPath.startsWith("com.calbedor.plugin.calculate")
                    || classPath.startsWith("com.calbedor.main.me")) {
                result = true;
            }
        }
        return result;

    }

    // 切入点definition
    private static final String POINTCUT_afterOnReceiveData = "execution(* com.calbedor.mainlib.common.net.BaseServant.afterOnReceiveData(..)) && within(com.calbedor.mainlib.common.net..*)";

    /**
     * After a BaseServant finishes handling its response, restarts the view of the page the
     * servant reports, but only when the request URL matches the entity URL.
     */
    @Around(POINTCUT_afterOnReceiveData)
    public void Pointcut_afterOnReceiveData(final ProceedingJoinPoint joinPoint) throws Throwable {
        joinPoint.proceed();

        final Object thisObject = joinPoint.getThis();
        if (thisObject == null) {
            return;
        }

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PvCore.printTestLog(joinPoint.getThis().getClass().getName() + "  afterOnReceiveData before");
                AHBaseServant ahBaseServant = (AHBaseServant) thisObject;
                if (ahBaseServant != null) {

                    PvCore.printTestLog("afterOnReceiveData URL=" + ahBaseServant.getUrl());
                    PvServantListener baseServant = null;
                    if (ahBaseServant instanceof PvServantListener) {
                        baseServant = (PvServantListener) ahBaseServant;
                    }
                    if (baseServant == null) {
                        return;
                    }
                    // The servant names its page through getPvCurrentInterface, and the package
                    // filter applies to that page, not to the servant.
                    Object classInstance = baseServant.getPvCurrentInterface();
                    if (classInstance == null) {
                        return;
                    }
                    if (!isAuthPlugin(classInstance.getClass().getName())) {
                        return;
                    }
                    PvListener page = null;
                    if (PvListener.class.isAssignableFrom(classInstance.getClass())) {
                        page = (PvListener) classInstance;
                    }
                    if (page != null) {
                        // With false, a fragment's entity is returned whatever its visibility;
                        // visibility is checked below instead.
                        PvEntity pvEntity = getPvEntityByClassType(classInstance, false);

                        if (pvEntity != null && getIsUrlMatch(ahBaseServant.getUrl(), pvEntity.getUrl())) {
                            pvEntity.setRequestSuccess(true);
                            if (Fragment.class.isAssignableFrom(classInstance.getClass())) {
                                Fragment fragment = (Fragment) classInstance;
                                if (fragment.isMenuVisible()) {
                                    // A running view is ended before the new begin, so its timing
                                    // restarts when data arrives and begin/end calls stay paired;
                                    // a paused page is left for onResume or setMenuVisibility to
                                    // restart.
                                    if (pvEntity.isStarted()) {
                                        PvCore.endPv(pvEntity);
                                        pvEntity.setStarted(false);
                                    }
                                    if (!pvEntity.isPaused()) {
                                        PvCore.beginPv(pvEntity);
                                        pvEntity.setStarted(true);
                                    }
                                }
                            } else if (Activity.class.isAssignableFrom(classInstance.getClass())) {
                                if (pvEntity.isStarted()) {
                                    PvCore.endPv(pvEntity);
                                    pvEntity.setStarted(false);
                                }
                                if (!pvEntity.isPaused()) {
                                    PvCore.beginPv(pvEntity);
                                    pvEntity.setStarted(true);
                                }
                            }
                            PvCore.printTestLog(joinPoint.getThis().getClass().getName() + "  afterOnReceiveData after");
                        }
                    }
                }
            }
        });

    }

    // 切入点definition
    private static final String POINTCUT_setMenuVisibility = "execution(* *.setMenuVisibility(..)) && within(com.calbedor.mainlib..*)";

    /**
     * Runs synchronously before proceed on the caller's thread, and each return path calls proceed
     * exactly once.
     */
    @Around(POINTCUT_setMenuVisibility)
    public void Pointcut_setMenuVisibility(ProceedingJoinPoint joinPoint) throws Throwable {
        final Object thisObject = joinPoint.getThis();
        if (thisObject == null) {
            joinPoint.proceed();
            return;
        }
        if (!isAuthPlugin(thisObject.getClass().getName())) {
            joinPoint.proceed();
            return;
        }
        PvCore.printTestLog(joinPoint.getThis().getClass().getName() + "  setMenuVisibility before");

        PvListener page = null;
        if (PvListener.class.isAssignableFrom(thisObject.getClass())) {
            page = (PvListener) thisObject;
        }
        if (page == null) {
            joinPoint.proceed();
            return;
        }
        if (Fragment.class.isAssignableFrom(thisObject.getClass())) {
            // The first argument is the boolean visibility flag passed to setMenuVisibility.
            boolean menuVisible = (Boolean) joinPoint.getArgs()[0];

            PvEntity pvEntity = page.getPvEntity();
            if (pvEntity == null) {
                joinPoint.proceed();
                return;
            }
            // Only entities whose request succeeded, or which need none, are toggled. Hiding ends
            // the view and sets paused, so that afterOnReceiveData will not restart a hidden
            // fragment.
            if (menuVisible) {
                if (pvEntity.isRequestSuccess() && !pvEntity.isStarted()) {
                    PvCore.beginPv(pvEntity);
                    pvEntity.setStarted(true);
                    pvEntity.setPaused(false);
                }
            } else {
                if (pvEntity.isRequestSuccess() && pvEntity.isStarted()) {
                    PvCore.endPv(pvEntity);
                    pvEntity.setStarted(false);
                    pvEntity.setPaused(true);
                }
            }
        }
        PvCore.printTestLog(joinPoint.getThis().getClass().getName() + "  setMenuVisibility after");

        joinPoint.proceed();
    }

    // 切入点definition
    private static final String POINTCUT_onResume = "(execution(* com.calbedor.mainlib.core.BaseActivity.onResume())"
            + "||execution(* com.calbedor.mainlib.core.BaseFragmentActivity.onResume())"
            + "||execution(* com.calbedor.mainlib.common.view.BaseFragment.onResume())) "
            + "&& within(com.calbedor.mainlib.core.BaseActivity"
            + "||com.calbedor.mainlib.core.BaseFragmentActivity"
            + "||com.calbedor.mainlib.common.view.BaseFragment)";

    /**
     * Matches onResume only in the three base classes; the runtime class is still filtered by
     * package.
     */
    @Around(POINTCUT_onResume)
    public void Pointcut_onResume(ProceedingJoinPoint joinPoint) throws Throwable {
        joinPoint.proceed();

        final Object thisObject = joinPoint.getThis();
        if (thisObject == null) {
            return;
        }
        if (!isAuthPlugin(thisObject.getClass().getName())) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PvCore.printTestLog(thisObject.getClass().getName() + "  onResume before");
                // With true, a fragment whose menu is hidden yields null, so its view stays ended
                // until setMenuVisibility shows it.
                PvEntity pvEntity = getPvEntityByClassType(thisObject, true);
                if (pvEntity != null) {
                    // Restarts only a view that onPause or setMenuVisibility paused; an entity
                    // still waiting for its request has requestSuccess false and is skipped.
                    if (pvEntity.isPaused() && pvEntity.isRequestSuccess() && !pvEntity.isStarted()) {
                        pvEntity.setPaused(false);
                        PvCore.beginPv(pvEntity);
                        pvEntity.setStarted(true);
                    }
                }
                PvCore.printTestLog(thisObject.getClass().getName() + "  onResume after");
            }
        });
    }

    // 切入点definition
    private static final String POINTCUT_onPause = "(execution(* com.calbedor.mainlib.core.BaseActivity.onPause())"
            + "||execution(* com.calbedor.mainlib.core.BaseFragmentActivity.onPause())"
            + "||execution(* com.calbedor.mainlib.common.view.BaseFragment.onPause())) "
            + "&& within(com.calbedor.mainlib.core.BaseActivity"
            + "||com.calbedor.mainlib.core.BaseFragmentActivity"
            + "||com.calbedor.mainlib.common.view.BaseFragment)";

    @Around(POINTCUT_onPause)
    public void Pointcut_onPause(ProceedingJoinPoint joinPoint) throws Throwable {
        // The original onPause runs first, and the view is ended afterwards on a pool thread.
        joinPoint.proceed();

        final Object thisObject = joinPoint.getThis();
        if (thisObject == null) {
            return;
        }
        if (!isAuthPlugin(thisObject.getClass().getName())) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PvCore.printTestLog(thisObject.getClass().getName() + "  onPause before");
                PvListener page = null;
                if (PvListener.class.isAssignableFrom(thisObject.getClass())) {
                    page = (PvListener) thisObject;
                }
                if (page == null)
                    return;
                PvEntity pvEntity = getPvEntityByClassType(thisObject, true);
                if (pvEntity != null) {
                    // Ends only a running, unpaused view and marks it paused, which is the state
                    // onResume checks before beginning it again.
                    if (pvEntity.isStarted() && !pvEntity.isPaused()) {
                        pvEntity.setPaused(true);
                        PvCore.endPv(pvEntity);
                        pvEntity.setStarted(false);
                    }
                }
                PvCore.printTestLog(thisObject.getClass().getName() + "  onPause after");
            }
        });

    }

    /**
     * Case-sensitive containment: true only when both URLs are non-empty and the entity URL occurs
     * inside the servant URL.
     */
    private boolean getIsUrlMatch(String serventUrl, String pvEntityUrl) {
        if (!TextUtils.isEmpty(serventUrl) && !TextUtils.isEmpty(pvEntityUrl)) {
            if (serventUrl.contains(pvEntityUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the page's attached entity or null; a true isCurrentShowFragment makes a hidden
     * fragment yield null, and activities and other PvListener pages ignore the flag.
     */
    private PvEntity getPvEntityByClassType(Object thisObject, boolean isCurrentShowFragment) {
        PvEntity pvEntity = null;
        if (thisObject == null)
            return pvEntity;
        PvListener page = null;
        if (PvListener.class.isAssignableFrom(thisObject.getClass())) {
            page = (PvListener) thisObject;
        }
        if (page != null) {
            if (Fragment.class.isAssignableFrom(thisObject.getClass())) {
                Fragment fragment = (Fragment) thisObject;
                if (isCurrentShowFragment) {
                    if (fragment.isMenuVisible()) {
                        pvEntity = page.getPvEntity();
                    }
                } else {
                    pvEntity = page.getPvEntity();
                }
            } else {
                pvEntity = page.getPvEntity();
            }

            if (pvEntity != null) {
                // An entity with an empty event id is treated as absent.
                if (TextUtils.isEmpty(pvEntity.getEventId())) {
                    pvEntity = null;
                }
            }
            if (pvEntity != null) {
                Map<String, String> paramsMap = null;
                if (PvParamListener.class.isAssignableFrom(thisObject.getClass())) {
                    PvParamListener pvListener = (PvParamListener) thisObject;
                    paramsMap = pvListener.getPvArgs();
                }
                // Replaces the entity's params with the page's current getPvArgs; a null result
                // keeps the existing params. The attached entity itself is changed.
                if (paramsMap != null) {
                    if (pvEntity.getParamsMap() != null) {
                        pvEntity.getParamsMap().clear();
                    }
                    pvEntity.getParamsMap().putAll(paramsMap);
                }
            }

        }
        return pvEntity;
    }

    /**
     * Builds "key=value&..." in keySet order; a bundle holding id=5 and from=list gives
     * "id=5&from=list" or "from=list&id=5", depending on Bundle order.
     */
    private String generateParam(Bundle bundle) {
        String param = "";
        if (bundle != null) {
            StringBuilder sbUri = new StringBuilder();
            try {
                Set<String> set = bundle.keySet();
                for (String key : set) {
                    // A null value makes toString throw, and the catch then returns "", because
                    // param is assigned only after the loop.
                    sbUri.append(key).append("=").append(bundle.get(key).toString()).append("&");
                }
                // Drops the trailing "&"; an empty bundle leaves the builder empty and param stays
                // "".
                if (!TextUtils.isEmpty(sbUri)) param = sbUri.toString().substring(0, sbUri.length() - 1);
            } catch (Throwable e) {
            }
        }
        return param;
    }

}
