package com.calbedor.statistics.pv.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One PV rule: the page class it counts, the event id and page name it reports, the regular
 * expression the page's parameters must match, and the request URL whose reply starts it. A page
 * holds its own clone, with its own arguments and state.
 */
public class PvEntity implements Cloneable {

    private String eventId;
    private String pageName;
    private String className;
    private String url;
    private String expression;
    private HashMap<String, String> paramsMap = new HashMap<String, String>();
    private Map<String, String> contentIdMap = new HashMap<String, String>();
    private volatile boolean requestSuccess;
    private volatile boolean started;
    private volatile boolean paused;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public HashMap<String, String> getParamsMap() {
        return paramsMap;
    }

    public Map<String, String> getContentIdMap() {
        return contentIdMap;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The maps are copied, so a clone's arguments never reach the rule it came from.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PvEntity entity = (PvEntity) super.clone();
        entity.paramsMap = new HashMap<String, String>(paramsMap);
        entity.contentIdMap = new HashMap<String, String>(contentIdMap);
        return entity;
    }
}
