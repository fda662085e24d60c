/*
 * Value object describing how a link-up ended: either a state with a result code and ResultJSON,
 * or a state with an error code, a message and an optional exception. Fields that a constructor
 * does not set stay 0 or null. For example, an invalid-parameter result has errorCode -4,
 * resultCode 0 and getResult() null.
 */
package com.elletro.android.linkup;

import com.elletro.android.linkup.json.ResultJSON;

public class LinkUpResult {

    private int state;
    private ResultJSON result;
    private int resultCode;
    private int errorCode;
    private String errorMsg;
    private Exception ex;

    public int getState(){
        return this.state;
    }

    public ResultJSON getResult(){
        return this.result;
    }

    public int getResultCode(){
        return this.resultCode;
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public String getErrorMsg(){
        return this.errorMsg;
    }

    /**
     * Null unless the four-argument constructor was used.
     */
    public Exception getEx(){
        return this.ex;
    }

    /**
     * Constructor
     */
    public LinkUpResult(int state, int resultCode, ResultJSON result){

        this.result = result;
        this.state = state;
        this.resultCode = resultCode;
    }

    /**
     * Constructor
     */
    public LinkUpResult(int state, int errorCode, String errorMsg){

        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.state = state;
    }

    /**
     * Constructor
     */
    public LinkUpResult(int state, int errorCode, String errorMsg, Exception ex){

        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
        this.ex = ex;
        this.state = state;
    }

}
