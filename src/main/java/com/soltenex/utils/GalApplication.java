/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that.
 */
package com.soltenex.utils;

import android.app.Application;

public class GalApplication extends Application { 
    private static GalApplication instance; 

      
    public static GalApplication getInstance() { 
        return instance; 
    } 
    
    @Override 
    public void onCreate() { 
        super.onCreate(); 
        instance = this; 
    } 
}
