package com.lordarex;

import com.facebook.react.ReactActivity;

/**
 * The launcher: hosts the React Native app and forwards activity results to its modules.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "main";
    }
}
