/*
 * Gson target for login, signup and Facebook login responses; fields stay at their defaults when
 * the response omits them.
 */
package com.gs.loginlibrary.model.objects;

/**
 * class object to store the response coming from gs servers of success and failure of login related activities like login, signup, fb-login
 */
public class GSLoginData {
    /**
     * String fields start as null, so absent response fields read back as null.
     */
    public String userName = null;
    public String description = null;
    public String name = null;
    public String profilePicPath = null;
    public String userId = null;

    //Registration specific
    public String password = null;

    //Login specific
    public String loginType = null;

    //Error specific
    public int errorCode;
    /**
     * errorCode sits on an unnumbered line; being a primitive int, it reads 0 when absent.
     */
    public String errorDesc = null;
}
