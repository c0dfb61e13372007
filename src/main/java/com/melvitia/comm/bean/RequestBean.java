/*
 * Holds one outgoing call: the commitData string, an optional methodName, a session id, an int
 * code and an isRepeat flag. Four constructors each set commitData plus a different subset of the
 * rest. Anything not passed keeps its default (null, 0 or false) until its setter is called.
 */
package com.melvitia.comm.bean;

/**
 * 请求数据类
 */
public class RequestBean {

    /**
     * Starts false; only the boolean constructor or setRepeat changes it.
     */
    private boolean isRepeat = false;// 是否允许重复执行

    private String methodName;

    private String commitData;

    /**
     * No constructor sets sessionid, so it stays null until setSessionid is called.
     */
    private String sessionid;
    /**
     * Starts at 0; only the int constructor or setCode changes it.
     */
    private int code;

    public RequestBean(String commitData) {
        this.commitData = commitData;
    }

    public RequestBean(String commitData, String methodName) {
        this.commitData = commitData;
        this.methodName = methodName;
    }
    
    public RequestBean(String commitData, String methodName,int code) {
        this.commitData = commitData;
        this.methodName = methodName;
        this.code = code;
    }

    /**
     * Differs from the int overload only in the type of the third parameter, so passing true or 1
     * picks a different constructor and sets a different field.
     */
    public RequestBean(String commitData, String methodName, boolean isRepeat) {
        this.commitData = commitData;
        this.methodName = methodName;
        this.isRepeat = isRepeat;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }
    
    public int getCode(){
        return code;
    }
    
    public void setCode(int code){
        this.code = code;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getCommitData() {
        return commitData;
    }

    public void setCommitData(String commitData) {
        this.commitData = commitData;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

}
