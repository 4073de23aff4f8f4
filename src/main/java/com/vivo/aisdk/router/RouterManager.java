/*
 * Dispatches frame lifecycle calls to per-module routers, chosen by the prefix of a namespace
 * string. The single process-wide instance matches the prefix, creates the matching IRouter by
 * reflection on first use and caches it in a field. It then forwards createFrame, initFrame or
 * releaseFrame to that router. If no prefix matches or the router class cannot be loaded, there is
 * no router, and the public methods return null or do nothing.
 */
package com.vivo.aisdk.router;

import com.vivo.aisdk.support.LogUtils;

/**
 * 描述: AISDK路由管理
 */
public class RouterManager {

    /**
     * Each prefix includes its trailing slash, so "cv" without a slash matches nothing. No prefix
     * begins another, so the order of the checks in getRouter does not change which router is
     * picked.
     */
    public static final String AWARENESS_PREFIX = "awareness/";
    public static final String CV_PREFIX = "cv/";
    public static final String NLP_PREFIX = "nlp/";
    public static final String NMT_PREFIX = "nmt/";
    public static final String SCENESYS_PREFIX  = "scenesys/";

    private IRouter awarenessRouter;
    private IRouter cvRouter;
    private IRouter nlpRouter;
    private IRouter nmtRouter;
    private IRouter sceneRouter;

    /**
     * Declared volatile so that threads reading it outside the lock in getInstance see a fully
     * built instance.
     */
    private static volatile RouterManager sInstance;

    private RouterManager() {

    }

    /**
     * get singleton
     * @return RouterManager
     */
    public static RouterManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (RouterManager.class) {
                if (sInstance == null) {
                    sInstance = new RouterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * get router
     * @param namespace String
     * @return IRouter
     */
    private IRouter getRouter(String namespace) {
        // Stays null when no prefix matches or creation fails, which callers treat as having no
        // router. A null namespace throws NullPointerException from startsWith, and that exception
        // is not caught here.
        IRouter router = null;
        try {
            if (namespace.startsWith(CV_PREFIX)) {
                if (cvRouter == null) {
                    cvRouter = (IRouter) Class
                            .forName("com.vivo.aisdk.cv.CVRouter")
                            .newInstance();
                }
                router = cvRouter;
            } else if (namespace.startsWith(NLP_PREFIX)) {
                if (nlpRouter == null) {
                    nlpRouter = (IRouter) Class
                            .forName("com.vivo.aisdk.nlp.NLPRouter")
                            .newInstance();
                }
                router = nlpRouter;
            } else if (namespace.startsWith(NMT_PREFIX)) {
                if (nmtRouter == null) {
                    nmtRouter = (IRouter) Class
                            .forName("com.vivo.aisdk.nmt.NmtRouter")
                            .newInstance();
                }
                router = nmtRouter;
            } else if (namespace.startsWith(SCENESYS_PREFIX)) {
                if (sceneRouter == null) {
                    sceneRouter = (IRouter) Class
                            .forName("com.vivo.aisdk.scenesys.SceneRouter")
                            .newInstance();
                }
                router = sceneRouter;
            } else if (namespace.startsWith(AWARENESS_PREFIX)) {
                if (awarenessRouter == null) {
                    awarenessRouter = (IRouter) Class
                            .forName("com.vivo.aisdk.awareness.AwarenessRouter")
                            .newInstance();
                }
                router = awarenessRouter;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e("class not found! " + e);
        } catch (IllegalAccessException | InstantiationException e) {
            LogUtils.e("getRouter error: " + e);
        }
        return router;
    }

    /**
     * create frame
     * @param namespace String
     * @return IFrame
     */
    public IFrame createFrame(String namespace) {
        // For example, "nmt/translate" reaches the cached NmtRouter, while "asr/x" matches no
        // prefix and returns null instead of a frame.
        IRouter router = getRouter(namespace);
        if (router == null) {
            return null;
        }
        return router.createFrame();
    }

    /**
     * init frame
     * @param namespace namespace
     */
    public void initFrame(String namespace) {
        IRouter router = getRouter(namespace);
        if (router == null) {
            return;
        }
        //初始化
        router.initFrame();
    }

    /**
     * release frame
     * @param namespace namespace
     */
    public void releaseFrame(String namespace) {
        IRouter router = getRouter(namespace);
        if (router == null) {
            return;
        }
        //释放资源
        router.releaseFrame();
    }

}
