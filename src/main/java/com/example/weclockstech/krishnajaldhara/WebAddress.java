package com.example.weclockstech.krishnajaldhara;

/**
 * Base URL of the app's server, ending in "/". The system property "webaddress" sets it, so that
 * runs and tests point it at the server on this machine.
 */
public class WebAddress {
    public String WEBADDRESS = System.getProperty("webaddress", "http://127.0.0.1/");
}
