package com.lorbeza.engine.application;

import android.content.Intent;

/**
 * Receives the activity results that GameActivity gets for the request code it was registered
 * with.
 */
public interface IActivityResultCallback
{
    /**
     * data is passed on just as GameActivity received it and may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
